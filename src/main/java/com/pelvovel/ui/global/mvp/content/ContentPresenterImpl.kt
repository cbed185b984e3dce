/*
 * Fetches one content page by its ContentApi path on an IO thread and delivers it to the view on
 * the main thread. The view shows loading from subscription until success or error, then the
 * handler passes the ContentBase to contentListLoaded or reports an apiError. No subscription is
 * kept, so a running request cannot be cancelled from here.
 */
package com.pelvovel.ui.global.mvp.content

import android.annotation.SuppressLint
import com.pelvovel.network.ApiService
import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.Base
import com.pelvovel.network.response.ContentBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import toothpick.InjectConstructor

@InjectConstructor
class ContentPresenterImpl(
    private val view: ContentContract.View,
    private val apiService: ApiService
) : ContentContract.Presenter {

    @SuppressLint("CheckResult")
    override fun getContent(contentApi: ContentApi) {
        apiService.getContent(contentApi.path)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .doOnSubscribe {
                view.startLoading()
            }
            .doOnSuccess {
                view.stopLoading()
            }
            .doOnError {
                view.stopLoading()
            }
            .subscribe(object : ResponseHandler<ContentBase>() {
                override fun onSuccess(response: ContentBase) {
                    view.contentListLoaded(response)
                }

                override fun noInternet() {
                    // The retry action fetches the same page again, while server errors reported
                    // through apiException get no retry.
                    view.apiError("api_internet_error", { getContent(contentApi) })
                }

                override fun apiException(apiException: Base) {
                    view.apiError("api_server_error", null, apiException)
                }
            })
    }

}
