/*
 * Binds ContentContract's view to the screen passed in and its presenter to ContentPresenterImpl,
 * inside that screen's scope.
 */
package com.pelvovel.di.module

import com.pelvovel.ui.global.mvp.content.ContentContract
import com.pelvovel.ui.global.mvp.content.ContentPresenterImpl
import toothpick.config.Module

class ContentModule(view: ContentContract.View) : Module() {
    init {
        bind(ContentContract.View::class.java).toInstance(view)
        bind(ContentContract.Presenter::class.java).to(ContentPresenterImpl::class.java)
    }
}
