/*
 * Binds the objects shared by every screen's scope under "app_scope": the context, one Realm
 * instance, Gson, two OkHttpClient bindings told apart by the WithErrorHandler name, the backend's
 * base URL and ApiService.
 */
package com.pelvovel.di.module

import android.content.Context
import com.google.gson.Gson
import com.pelvovel.R
import com.pelvovel.di.ServerPath
import com.pelvovel.di.WithErrorHandler
import com.pelvovel.di.provider.ApiProvider
import com.pelvovel.di.provider.GsonProvider
import com.pelvovel.di.provider.OkHttpClientProvider
import com.pelvovel.di.provider.OkHttpClientWithErrorHandlerProvider
import com.pelvovel.network.ApiService
import io.realm.Realm
import okhttp3.OkHttpClient
import toothpick.config.Module

/**
 * The app-wide bindings, installed in "app_scope". The server's address is the server_path
 * setting.
 */
class AppModule(context: Context) : Module() {
    init {
        bind(Context::class.java).toInstance(context)
        // Realm.getDefaultInstance runs while the module is built, so Realm.init must come first,
        // as it does in App.onCreate.
        bind(Realm::class.java).toInstance(Realm.getDefaultInstance())
        bind(Gson::class.java).toProvider(GsonProvider::class.java)
        // providesSingleton keeps the first client built and gives that same one to every later
        // injection.
        bind(OkHttpClient::class.java).toProvider(OkHttpClientProvider::class.java).providesSingleton()
        bind(OkHttpClient::class.java).withName(WithErrorHandler::class.java)
                .toProvider(OkHttpClientWithErrorHandlerProvider::class.java).providesSingleton()
        bind(String::class.java).withName(ServerPath::class.java).toInstance(context.getString(R.string.server_path))
        bind(ApiService::class.java).toProvider(ApiProvider::class.java).providesSingleton()
    }
}
