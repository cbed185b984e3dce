package com.pelvovel.di.provider

import javax.inject.Provider
import okhttp3.OkHttpClient

/**
 * The client ApiService uses, built on the base client. Its errors reach the callers as they
 * come; ResponseHandler turns them into apiException and noInternet.
 */
class OkHttpClientWithErrorHandlerProvider(private val okHttpClient: OkHttpClient) : Provider<OkHttpClient> {
    override fun get(): OkHttpClient = okHttpClient.newBuilder().build()
}
