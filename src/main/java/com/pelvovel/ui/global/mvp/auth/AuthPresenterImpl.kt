/*
 * Sends login or registration requests through ApiService on the IO scheduler and handles results
 * on the Android main thread for a view that Toothpick injects with the service. Each call shows
 * loading on subscribe and hides it on success or error. A returned token is saved with
 * RealmHelper and its type and access token are stored as the user token before the view is told
 * the user is logged in. Server errors and lost connectivity go to view.apiError, the latter with
 * a retry.
 */
package com.pelvovel.ui.global.mvp.auth

import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.ApiService
import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.Base
import com.pelvovel.network.response.Token
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.setUserToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import toothpick.InjectConstructor

@InjectConstructor
class AuthPresenterImpl(
        private val view: AuthContract.View,
        private val apiService: ApiService
) : AuthContract.Presenter {

    override fun login(user: User) {
        apiService.login(user)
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
                .subscribe(object : ResponseHandler<Token>() {
                    override fun onSuccess(response: Token) {
                        RealmHelper.saveObject(response)
                        // Joins type and token with a space, e.g. "Bearer" and "abc" give "Bearer
                        // abc". A null part becomes empty, leaving a stray space.
                        setUserToken("${response.tokenType ?: ""} ${response.accessToken ?: ""}")
                        view.userLogged()
                    }

                    override fun apiException(apiException: Base) {
                        // A null retry action means the error is shown without a retry.
                        view.apiError("api_server_error", null, apiException)
                    }

                    override fun noInternet() {
                        // The retry repeats the whole call with the same user, loading state
                        // included.
                        view.apiError("api_internet_error", { login(user) })
                    }

                })
    }

    override fun register(user: User) {
        apiService.register(user)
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
                .subscribe(object : ResponseHandler<Token>() {
                    override fun onSuccess(response: Token) {
                        RealmHelper.saveObject(response)
                        // Unlike login, registration also stores the nested user when the response
                        // carries one.
                        response.user?.run { RealmHelper.saveObject(this) }
                        setUserToken("${response.tokenType ?: ""} ${response.accessToken ?: ""}")
                        view.userLogged()
                    }

                    override fun apiException(apiException: Base) {
                        view.apiError("api_server_error", null, apiException)
                    }

                    override fun noInternet() {
                        view.apiError("api_internet_error", { register(user) })
                    }

                })
    }
}
