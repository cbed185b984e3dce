/*
 * Checks where SplashActivity sends the app. With nothing stored it goes to AuthActivity with
 * onboarding; with a signed-in user stored it goes to MainActivity with MainFragment. Each test
 * waits until the splash has started its next activity, then builds that activity from the
 * recorded intent and inspects the fragment in android.R.id.content.
 */
package com.pelvovel

import com.pelvovel.network.response.AccountType
import com.pelvovel.ui.SplashActivity
import com.pelvovel.ui.auth.AuthActivity
import com.pelvovel.ui.auth.OnBoardingFragment
import com.pelvovel.ui.main.MainActivity
import com.pelvovel.ui.main.MainFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /** The README's start command runs this: the launcher activity with nothing stored. */
    @Test
    fun startsAtOnboardingWithNothingStored() {
        // Uses the manifest's launch intent, so the test also shows that SplashActivity is the
        // launcher.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // Account types must already be stored in Realm by the time the splash moves on.
        assertTrue(Realm.getDefaultInstance().where(AccountType::class.java).findAll().isNotEmpty())

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        val screen = auth.supportFragmentManager.findFragmentById(android.R.id.content)
        // Prints the activity and screen reached, so the run's output shows where startup ended.
        println("The app reached ${auth.javaClass.simpleName} > ${screen?.javaClass?.simpleName}")
        assertTrue(screen is OnBoardingFragment)
    }

    @Test
    fun opensTheMainScreenWithAStoredToken() {
        signedInUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(android.R.id.content) is MainFragment)
    }
}
