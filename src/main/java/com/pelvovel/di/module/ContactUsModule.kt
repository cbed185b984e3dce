/*
 * Binds ContactUsContract's view to the screen passed in and its presenter to
 * ContactUsPresenterImpl, inside that screen's scope.
 */
package com.pelvovel.di.module

import com.pelvovel.ui.global.mvp.base.ContactUsContract
import com.pelvovel.ui.global.mvp.base.ContactUsPresenterImpl
import toothpick.config.Module

class ContactUsModule(view: ContactUsContract.View) : Module() {
    init {
        bind(ContactUsContract.View::class.java).toInstance(view)
        bind(ContactUsContract.Presenter::class.java).to(ContactUsPresenterImpl::class.java)
    }
}
