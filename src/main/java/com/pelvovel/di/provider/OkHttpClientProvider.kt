package com.pelvovel.di.provider

import android.content.Context
import com.pelvovel.ui.global.userToken
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The base client: responses cached in the app's cache folder, and the signed-in user's token,
 * read when each request is sent, as its Authorization header.
 */
class OkHttpClientProvider(private val context: Context) : Provider<OkHttpClient> {

    override fun get(): OkHttpClient = OkHttpClient.Builder()
            .cache(Cache(context.cacheDir, CACHE_SIZE))
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                userToken?.let { request.header("Authorization", it) }
                chain.proceed(request.build())
            }
            .build()

    companion object {
        private const val CACHE_SIZE = 10L * 1024 * 1024
        private const val TIMEOUT_SECONDS = 30L
    }
}
