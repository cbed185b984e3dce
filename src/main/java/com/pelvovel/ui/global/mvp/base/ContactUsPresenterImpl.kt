/*
 * Sends a contact-us message through ApiService on an IO thread and hands the outcome to the view
 * on the main thread. Loading starts when the request is subscribed and stops on success or error,
 * before the response handler turns the result into contactUsLoaded or an apiError call. The live
 * subscription is kept so dispose can cancel it.
 */
package com.pelvovel.ui.global.mvp.base

import android.annotation.SuppressLint
import com.pelvovel.network.ApiService
import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.Base
import com.pelvovel.network.response.ContactUs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import toothpick.InjectConstructor

@InjectConstructor
class ContactUsPresenterImpl(
    private val view: ContactUsContract.View,
    private val apiService: ApiService
) : ContactUsContract.Presenter {

    /**
     * Null until the first send; each send overwrites it, so dispose cancels only the latest
     * request.
     */
    private var request: Disposable? = null

    @SuppressLint("CheckResult")
    override fun sendContactUs(contactUs: ContactUs) {
        apiService.contactUs(contactUs)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .doOnSubscribe {
                request = it
                view.startLoading()
            }
            .doOnSuccess {
                view.stopLoading()
            }
            .doOnError {
                view.stopLoading()
            }
            .subscribe(object : ResponseHandler<Any>() {
                override fun onSuccess(response: Any) {
                    view.contactUsLoaded()
                }

                override fun noInternet() {
                    // The retry action resends the same message.
                    view.apiError("api_internet_error", { sendContactUs(contactUs) })
                }

                override fun apiException(apiException: Base) {
                    view.apiError("api_server_error", null, apiException)
                }
            })
    }

    override fun dispose() {
        request?.dispose()
    }
}
