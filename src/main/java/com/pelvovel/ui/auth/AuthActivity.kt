/*
 * Hosts the sign-in flow. On creation it passes the onboarding screen to replace for the content
 * container. Back is handled by the name of the top back-stack entry.
 */
package com.pelvovel.ui.auth

import android.os.Bundle
import com.pelvovel.R
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.BaseActivity

class AuthActivity : BaseActivity() {
    override val layoutRes: Int = R.layout.activity_auth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replace(android.R.id.content, Screens.getOnBoardingScreen())
    }

    override fun onBackPressed() {
        try {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            } else {
                // The name is compared with the TAG of a freshly built fragment, so it matches
                // only when entries are named by TAG.
                val currentFragmentTag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
                // Back is ignored on the onboarding screen
                if (currentFragmentTag == OnBoardingFragment().TAG) {
                    return
                } else if (currentFragmentTag == SignInFragment().TAG) {
                    // On the sign-in screen Back closes the activity.
                    finish()
                } else {
                    supportFragmentManager.popBackStack()
                }
            }
        } catch (e: Exception) {
            // If reading the back stack throws, Back falls back to a plain pop.
            e.printStackTrace()
            supportFragmentManager.popBackStack()
        }
    }
}
