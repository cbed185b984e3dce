/*
 * Binds AuthContract's view to the screen passed in and its presenter to AuthPresenterImpl, inside
 * that screen's scope.
 */
package com.pelvovel.di.module

import com.pelvovel.ui.global.mvp.auth.AuthContract
import com.pelvovel.ui.global.mvp.auth.AuthPresenterImpl
import toothpick.config.Module

class AuthModule(view: AuthContract.View) : Module() {
    init {
        bind(AuthContract.View::class.java).toInstance(view)
        bind(AuthContract.Presenter::class.java).to(AuthPresenterImpl::class.java)
    }
}
