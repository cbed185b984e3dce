/*
 * Binds UserContract's view to the screen passed in and its presenter to UserPresenterImpl, inside
 * that screen's scope.
 */
package com.pelvovel.di.module

import com.pelvovel.ui.global.mvp.user.UserContract
import com.pelvovel.ui.global.mvp.user.UserPresenterImpl
import toothpick.config.Module

class UserModule(view: UserContract.View) : Module() {
    init {
        bind(UserContract.View::class.java).toInstance(view)
        bind(UserContract.Presenter::class.java).to(UserPresenterImpl::class.java)
    }
}
