package com.pelvovel

import android.app.Application
import com.pelvovel.di.module.AppModule
import io.realm.Realm
import toothpick.Toothpick

/**
 * Prepares Realm and opens "app_scope", the parent scope of every screen's own scope.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        Toothpick.openScope("app_scope").installModules(AppModule(this))
    }
}
