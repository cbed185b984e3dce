/*
 * Builds ApiService with Retrofit from the injected client, Gson and base URL; replies are parsed
 * by Gson and calls return RxJava 2 types such as Single.
 */
package com.pelvovel.di.provider

import com.google.gson.Gson
import com.pelvovel.network.ApiService
import javax.inject.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiProvider(
        private val okHttpClient: OkHttpClient,
        private val gson: Gson,
        private val serverPath: String
) : Provider<ApiService> {

    /**
     * Retrofit rejects a base URL that does not end in a slash, and the interface's paths resolve
     * against it.
     */
    override fun get(): ApiService = Retrofit.Builder()
            .baseUrl(serverPath)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
}
