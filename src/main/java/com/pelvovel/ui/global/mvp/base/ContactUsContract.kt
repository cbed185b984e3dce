package com.pelvovel.ui.global.mvp.base

import com.pelvovel.network.response.ContactUs
import com.pelvovel.ui.global.mvp.BaseView

class ContactUsContract {

    interface View : BaseView {
        /**
         * Empty default body, so a view that ignores the result needs no override.
         */
        fun contactUsLoaded(){}
    }

    interface Presenter {
        fun sendContactUs(contactUs: ContactUs)

        /** Disposes a request still running, so that its answer no longer reaches the view. */
        fun dispose()
    }

}
