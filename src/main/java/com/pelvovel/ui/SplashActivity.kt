/*
 * Launch screen that asks the presenter for account types, then routes on the stored token. With
 * no access token it clears the app type and colour and opens AuthActivity. Otherwise it restores
 * the saved app type, requests the profile, and opens MainActivity when the presenter reports the
 * profile loaded. Both exits call finish() so the splash leaves the back stack.
 */
package com.pelvovel.ui

import android.content.Intent
import com.pelvovel.R
import com.pelvovel.di.module.UserModule
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.AccountType
import com.pelvovel.network.response.Token
import com.pelvovel.ui.auth.AuthActivity
import com.pelvovel.ui.global.BaseActivity
import com.pelvovel.ui.global.setAppType
import com.pelvovel.ui.global.setAppTypeColor
import com.pelvovel.ui.global.setUserToken
import com.pelvovel.ui.global.mvp.user.UserContract
import com.pelvovel.ui.main.MainActivity
import toothpick.Scope
import toothpick.ktp.delegate.EagerDelegateProvider

class SplashActivity : BaseActivity(), UserContract.View {

    override val layoutRes: Int = R.layout.activity_splash

    private val userPresenter: UserContract.Presenter by EagerDelegateProvider(UserContract.Presenter::class.java)

    override fun installModules(scope: Scope) {
        scope.installModules(UserModule(this))
    }

    override fun connectListener() {
        super.connectListener()
        // This only starts the flow; routing waits for the account-type callback.
        userPresenter.getUserAccountType()
    }

    override fun userAccountTypeLoaded(accountTypes: ArrayList<AccountType>) {
        val realm = RealmHelper.realm
        val token = realm?.where(Token::class.java)?.findFirst()
        setUserToken("${token?.tokenType} ${token?.accessToken}")
        // Only the access token decides the branch: a stored Token whose token field is null
        // counts as signed out.
        if (token?.accessToken == null) {
            setAppType(null)
            setAppTypeColor(null)
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
        } else {
            val appType = RealmHelper.getSelectedAppType()
            setAppType(appType)
            when (appType) {
                "WET" -> {
                }
                "DRY" -> {
                }
            }
            // Navigation continues in userProfileLoaded once the presenter calls back.
            userPresenter.getUserProfile()
        }
    }

    override fun userProfileLoaded() {
        super.userProfileLoaded()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
