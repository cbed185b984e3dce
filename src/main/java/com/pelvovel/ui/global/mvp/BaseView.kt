package com.pelvovel.ui.global.mvp

import com.pelvovel.network.response.Base

/**
 * What every presenter tells its view. function, when given, repeats the failed call.
 */
interface BaseView {
    fun startLoading()
    fun stopLoading()
    fun apiError(error: String, function: (() -> Unit)?, apiException: Base? = null) {}
}
