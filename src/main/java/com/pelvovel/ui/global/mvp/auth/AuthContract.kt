/*
 * Pairs an auth view, told when a user is logged in, with a presenter offering login and register.
 */
package com.pelvovel.ui.global.mvp.auth

import com.pelvovel.network.response.User
import com.pelvovel.ui.global.mvp.BaseView

interface AuthContract {

    interface View : BaseView {

        fun userLogged()

    }

    interface Presenter {

        fun login(user: User)

        fun register(user: User)

    }
}
