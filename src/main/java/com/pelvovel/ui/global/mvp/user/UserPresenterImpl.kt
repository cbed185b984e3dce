/*
 * Runs the user requests of UserContract: each method calls ApiService and passes the result
 * through the shared handle extension, which reports to the view. Each method hands itself, with
 * the same arguments, as the retry the view gets when the connection is lost. Profiles and account
 * types are saved to Realm before the view is told, so stored data is current when the view
 * reacts.
 */
package com.pelvovel.ui.global.mvp.user

import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.ApiService
import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.AccountType
import com.pelvovel.network.response.Base
import com.pelvovel.network.response.PhotoUrl
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.userToken
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import toothpick.InjectConstructor

@InjectConstructor
class UserPresenterImpl(
        private val view: UserContract.View,
        private val apiService: ApiService
) : UserContract.Presenter {

    /**
     * The loaded profile is stored, so the screens read it from Realm.
     */
    override fun getUserProfile() {
        apiService.getUserProfile().handle({ getUserProfile() }) { response: User ->
            RealmHelper.saveObject(response)
            view.userProfileLoaded()
        }
    }

    override fun updateUserProfile(user: User) {
        // The retry resends the same User object.
        apiService.updateUserProfile(user).handle({ updateUserProfile(user) }) {
            view.userProfileUpdated()
        }
    }

    /**
     * Sent as a multipart form with the picture in its "photo" part.
     */
    override fun uploadUserPhoto(file: File) {
        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", file.name, RequestBody.create(MediaType.parse("image/*"), file))
                .build()
        apiService.uploadUserPhoto(body).handle({ uploadUserPhoto(file) }) { response: PhotoUrl ->
            view.userPhotoUploaded(response)
        }
    }

    override fun getUserAccountType() {
        apiService.getUserAccountType().handle({ getUserAccountType() }) { response: ArrayList<AccountType> ->
            RealmHelper.saveObjects(response)
            view.userAccountTypeLoaded(response)
        }
    }

    override fun deleteAccount() {
        // userToken is read at call time and sent as an argument; on success only the loading
        // stops.
        apiService.deleteAccount(userToken).handle({ deleteAccount() }) {}
    }

    /**
     * The request runs on io and its results arrive on the main thread, as in the other
     * presenters: loading stops either way, server errors carry no retry, lost connections retry
     * the same call.
     */
    private fun <T : Any> Single<T>.handle(retry: () -> Unit, success: (T) -> Unit) {
        // Each call subscribes a new chain, so a retry sends a new request rather than replaying
        // the old one.
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread calling the presenter method, before the
                    // request starts on io.
                    view.startLoading()
                }
                .doOnSuccess {
                    // Placed after observeOn, so stopLoading runs on the main thread before
                    // onSuccess or the error callbacks.
                    view.stopLoading()
                }
                .doOnError {
                    view.stopLoading()
                }
                .subscribe(object : ResponseHandler<T>() {
                    override fun onSuccess(response: T) {
                        success(response)
                    }

                    override fun apiException(apiException: Base) {
                        view.apiError("api_server_error", null, apiException)
                    }

                    override fun noInternet() {
                        view.apiError("api_internet_error", retry)
                    }
                })
    }
}
