/*
 * Base RxJava observer for API Singles that turns any failure into one of two hooks, noInternet or
 * apiException, for subclasses to override. onSuccess and every hook default to doing nothing, so
 * a subclass that overrides none of them drops results and errors silently. Exceptions thrown by a
 * hook are caught and printed rather than passed on.
 */
package com.pelvovel.network

import com.google.gson.Gson
import com.pelvovel.network.response.Base

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

abstract class ResponseHandler<T> : SingleObserver<T> {

    private val gson: Gson = Gson()

    override fun onSubscribe(d: Disposable) {}

    /**
     * HTTP errors go to apiException, timeouts, unknown hosts and other I/O errors to noInternet;
     * anything else goes to apiException with an empty Base.
     */
    override fun onError(e: Throwable) {
        if (e is HttpException) {
                try {
                    val responseBody = e.response()?.errorBody()
                    val errorCode = e.response()?.code()
                    val adapter = gson.getAdapter(Base::class.java)
                    // An empty or unreadable body gives a Base with no message.
                    val parsedError = runCatching { adapter.fromJson(responseBody?.string()) }.getOrNull() ?: Base()
                    // The HTTP status is copied onto the parsed Base, so a 401 with an empty body
                    // still reaches apiException as a Base with code 401.
                    parsedError.code = errorCode
                    this.apiException(parsedError)
                } catch (x: Exception) {
                    x.printStackTrace()
                }
        } else {
            // Timeouts and unknown hosts are IOExceptions too; these branches differ from the
            // general one only in not printing the stack trace.
            if (e is SocketTimeoutException) {
                try {
                    noInternet()
                }catch (x: Exception) {
                    x.printStackTrace()
                }

            } else {
                if (e is UnknownHostException) {
                    try {
                        noInternet()
                    } catch (x: Exception) {
                        x.printStackTrace()
                    }

                } else {
                    e.printStackTrace()
                    try {
                        if (e is IOException) noInternet() else apiException(Base())
                    } catch (x: Exception) {
                        x.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onSuccess(response: T) {}

    /**
     * logout and retry are never invoked by this class.
     */
    open fun logout() {}
    open fun noInternet() {}
    open fun apiException(apiException : Base) {}
    open fun retry() {}
}
