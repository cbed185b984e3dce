/*
 * Drives AuthActivity against the stub server: onboarding pages, back navigation, sign in,
 * two-step registration, server errors and a stopped server. Each test builds the activity with
 * Robolectric, takes the top screen from android.R.id.content, types into fields and clicks
 * buttons, then runs the main looper until the reply from another thread has been handled. Emails
 * contain System.nanoTime() so every run registers an address the shared server has not seen.
 */
package com.pelvovel

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.makeramen.roundedimageview.RoundedDrawable
import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.ApiService
import com.pelvovel.network.response.Token
import com.pelvovel.ui.auth.AuthActivity
import com.pelvovel.ui.auth.OnBoardingFragment
import com.pelvovel.ui.auth.OnBoardingStepFragment
import com.pelvovel.ui.auth.RegistrationFinishedFragment
import com.pelvovel.ui.auth.RegistrationFragment
import com.pelvovel.ui.auth.RegistrationStep2Fragment
import com.pelvovel.ui.auth.SignInFragment
import com.pelvovel.ui.global.BottomSheetAlert
import com.pelvovel.ui.global.userToken
import com.pelvovel.ui.main.MainActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import toothpick.Toothpick

class AuthTest : AppTest() {

    @Test
    fun onboardingPagesShowTheirImageTitleSubtitleAndIndicator() {
        val onboarding = screen(auth()) as OnBoardingFragment
        val pager = onboarding.requireView().findViewById<ViewPager>(R.id.viewPager)
        val titles = listOf("Performance", "Recovery", "Neurotherapy")
        val subtitles = listOf("regain control", "recovery time by up to 50%", "healing process")
        val images = listOf(R.drawable.on_boarding_step_1_image, R.drawable.on_boarding_step_2_image, R.drawable.on_boarding_step_3_image)
        val indicators = listOf(R.id.step1Indicator, R.id.step2Indicator, R.id.step3Indicator)
        // Each page is selected without animation, then idle lets the onboarding screen react to
        // the change before it is checked.
        for (page in 0..2) {
            pager.setCurrentItem(page, false)
            idle()
            assertEquals(titles[page], onboarding.text(R.id.title))
            assertTrue(onboarding.text(R.id.subtitle).contains(subtitles[page]))
            indicators.forEachIndexed { i, id ->
                val color = onboarding.requireView().findViewById<CardView>(id).cardBackgroundColor.defaultColor
                // The current page's indicator is white; the others are 0x59FFFFFF, white with
                // alpha 0x59, that is 89 of 255 or about 35 percent.
                assertEquals(if (i == page) Color.WHITE else 0x59FFFFFF, color)
            }
            // instantiateItem returns the page fragment already created for that position, so its
            // view can be inspected.
            val step = pager.adapter!!.instantiateItem(pager, page) as OnBoardingStepFragment
            val image = step.requireView().findViewById<RoundedImageView>(R.id.stepImage).drawable as RoundedDrawable
            // sameAs compares size, config and pixels, so the decoded resource matches even though
            // it is a different Bitmap object.
            assertTrue(image.sourceBitmap.sameAs(BitmapFactory.decodeResource(app.resources, images[page])))
        }
    }

    @Test
    fun backIsIgnoredOnOnboardingPopsFromRegistrationAndClosesFromSignIn() {
        val auth = auth()
        // On onboarding, back leaves the activity open and the screen unchanged.
        auth.onBackPressed()
        idle()
        assertFalse(auth.isFinishing)
        assertTrue(screen(auth) is OnBoardingFragment)

        screen(auth).click(R.id.signUpButton)
        assertTrue(screen(auth) is RegistrationFragment)
        auth.onBackPressed()
        idle()
        assertTrue(screen(auth) is OnBoardingFragment)

        // From sign in, back finishes the activity at once, so no idle is needed before the check.
        screen(auth).click(R.id.signInButton)
        assertTrue(screen(auth) is SignInFragment)
        auth.onBackPressed()
        assertTrue(auth.isFinishing)
    }

    @Test
    fun signInStoresTheTokenAndOpensTheMainScreenWhoseRequestsCarryIt() {
        val email = "sam${System.nanoTime()}@example.com"
        registeredUser(email, "secret1")
        val auth = auth()
        screen(auth).click(R.id.signInButton)
        screen(auth).submit(R.id.loginButton, R.id.emailInput to email, R.id.passwordInput to "secret1")
        // Sign in ends by starting MainActivity; polling for that intent waits for the network
        // reply handled off the main thread.
        idleUntil { shadowOf(auth).peekNextStartedActivity() != null }

        val token = Realm.getDefaultInstance().where(Token::class.java).findFirst()!!
        // The stored token and the header value must agree, with the stub server's token type
        // Bearer in front.
        assertEquals("Bearer ${token.accessToken}", userToken)
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(auth.isFinishing)
        // Starting MainActivity from the recorded intent and waiting for the saved email shows its
        // profile request carried the token.
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idleUntil { RealmHelper.getUserData()?.email == email }
    }

    @Test
    fun registrationStoresTheUserSendsStep2AndDoneOpensTheMainScreen() {
        val email = "bo${System.nanoTime()}@example.com"
        val auth = auth()
        screen(auth).click(R.id.signUpButton)
        screen(auth).submit(R.id.registerButton, R.id.fullNameInput to "Bo Day", R.id.emailInput to email, R.id.passwordInput to "secret1")
        // The first step both stores the token and saves the user before moving on to step 2.
        idleUntil { screen(auth) is RegistrationStep2Fragment }
        val token = Realm.getDefaultInstance().where(Token::class.java).findFirst()!!
        assertEquals("Bearer ${token.accessToken}", userToken)
        assertEquals(email, RealmHelper.getUserData()!!.email)

        screen(auth).submit(R.id.registerButton, R.id.addressInput to "1 Elm St", R.id.phoneInput to "555 0100", R.id.clinicInput to "Elm Clinic")
        idleUntil { screen(auth) is RegistrationFinishedFragment }
        // Reads the profile straight from the server through the app's ApiService, blocking the
        // test thread, to check each step-2 field arrived.
        val profile = Toothpick.openScope("app_scope").getInstance(ApiService::class.java).getUserProfile().blockingGet()
        assertEquals(listOf("Bo Day", email, "1 Elm St", "555 0100", "Elm Clinic"),
                listOf(profile.fullName, profile.email, profile.address, profile.phoneNumber, profile.clinicName))

        // Done needs no server reply, so the next activity is recorded right after the click.
        screen(auth).click(R.id.doneButton)
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun serverErrorsShowTheServersMessageAndStoreNothing() {
        val email = "cy${System.nanoTime()}@example.com"
        registeredUser(email, "secret1")
        val signIn = auth()
        screen(signIn).click(R.id.signInButton)
        screen(signIn).submit(R.id.loginButton, R.id.emailInput to email, R.id.passwordInput to "wrong")
        assertEquals("Invalid email or password.", alertMessage(screen(signIn)))

        // A second activity tries registration with the email already taken by registeredUser.
        val register = auth()
        screen(register).click(R.id.signUpButton)
        screen(register).submit(R.id.registerButton, R.id.fullNameInput to "Cy", R.id.emailInput to email, R.id.passwordInput to "secret1")
        assertEquals("The email has already been taken.", alertMessage(screen(register)))

        // Neither failed request stored a token, a user or a header value, nor started an
        // activity.
        assertNull(Realm.getDefaultInstance().where(Token::class.java).findFirst())
        assertNull(RealmHelper.getUserData())
        assertNull(userToken)
        assertNull(shadowOf(signIn).nextStartedActivity ?: shadowOf(register).nextStartedActivity)
    }

    @Test
    fun signInWithTheServerDownShowsTheConnectionError() {
        val auth = auth()
        screen(auth).click(R.id.signInButton)
        // The finally restarts the server, which later tests in the same run share through
        // Backend.
        server.stop()
        try {
            screen(auth).submit(R.id.loginButton, R.id.emailInput to "dee@example.com", R.id.passwordInput to "secret1")
            // Without a connection the alert shows the literal api_internet_error text rather than
            // a server message.
            assertEquals("api_internet_error", alertMessage(screen(auth)))
        } finally {
            server.start()
        }
        assertNull(userToken)
    }

    private fun auth() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    /**
     * Screens sit in android.R.id.content, the default host of BaseActivity.replace.
     */
    private fun screen(auth: AuthActivity) = auth.supportFragmentManager.findFragmentById(android.R.id.content)!!

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Types the fields, then clicks the screen's action button. */
    private fun Fragment.submit(button: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, value) -> requireView().findViewById<EditText>(id).setText(value) }
        // The action button is an ActionButtonFragment found among the screen's child fragments by
        // its tag's id; its root view holds the click listener.
        childFragmentManager.findFragmentById(button)!!.requireView().performClick()
        idle()
    }

    private fun alertMessage(screen: Fragment): String {
        // Polls until the BottomSheetAlert, shown among the screen's child fragments, has created
        // its view, since the reply arrives off the main thread.
        idleUntil { (screen.childFragmentManager.findFragmentByTag("BottomSheetAlert") as? BottomSheetAlert)?.view != null }
        return (screen.childFragmentManager.findFragmentByTag("BottomSheetAlert") as Fragment).text(R.id.subTitleField)
    }
}
