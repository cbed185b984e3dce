/*
 * Covers the terms screen, settings, contact us, the profile editor and account deletion, on a
 * MainActivity started for a signed-in user. Navigation goes from the main screen's avatar to
 * SettingFragment, and from there to the profile or the contact-us sheet; every click idles, so
 * the next screen is current when it is read. Assertions check what the screens show, what
 * RealmHelper and Realm store, and what the server received. Permission and picker flows are
 * answered through Robolectric shadows.
 */
package com.pelvovel

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.makeramen.roundedimageview.RoundedDrawable
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.Token
import com.pelvovel.network.response.User
import com.pelvovel.ui.Screens
import com.pelvovel.ui.SplashActivity
import com.pelvovel.ui.auth.AuthActivity
import com.pelvovel.ui.auth.OnBoardingFragment
import com.pelvovel.ui.auth.RegistrationFinishedFragment
import com.pelvovel.ui.auth.TermsServiceTextFragment
import com.pelvovel.ui.global.appType
import com.pelvovel.ui.global.appTypeColor
import com.pelvovel.ui.global.userToken
import com.pelvovel.ui.main.ContactUsFragment
import com.pelvovel.ui.main.MainActivity
import com.pelvovel.ui.main.MainFragment
import com.pelvovel.ui.main.profile.ProfileFragment
import com.pelvovel.ui.main.profile.SettingFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 11 to 14: terms, settings, contact us, profile and account deletion. */
class SettingsTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * nanoTime gives each test instance its own address, so server checks filtered by email, and
     * hasUser, see only this test's account.
     */
    private val email = "ann${System.nanoTime()}@example.com"

    private fun startMain() {
        signedInUser(email)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Later steps read the user from RealmHelper, so startup waits until that user is stored.
        idleUntil { RealmHelper.getUserData() != null }
    }

    /** Settings, opened from the main screen's avatar once the profile loaded. */
    private fun openSettings(): SettingFragment {
        startMain()
        click(main.findViewById(R.id.image))
        // The avatar must open settings as the main screen; the cast fails if any other screen is
        // shown.
        return main.screen as SettingFragment
    }

    private fun openProfile(settings: SettingFragment): ProfileFragment {
        click(settings.find(R.id.editProfileButton))
        return main.screen as ProfileFragment
    }

    private fun openContactUs(settings: SettingFragment): ContactUsFragment {
        click(settings.find(R.id.contactUs))
        // Contact us is attached as a child of settings, not as main.screen; single fails unless
        // exactly one such fragment is attached.
        return settings.childFragmentManager.fragments.filterIsInstance<ContactUsFragment>().single()
    }

    private fun click(view: View) {
        // performClick returns false when the view has no click listener, so this also asserts
        // that the view is clickable.
        assertTrue(view.performClick())
        idle()
    }

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = find<TextView>(id).text.toString()
    /** The card of an ActionButtonFragment, its root view. */
    private fun Fragment.button(id: Int): View = childFragmentManager.findFragmentById(id)!!.requireView()

    /**
     * Found by tag in the child manager; returns null while no alert is shown.
     */
    private fun Fragment.alert(): Fragment? = childFragmentManager.findFragmentByTag("BottomSheetAlert")

    /**
     * Queries Realm directly, so an emptiness check covers every stored object of the type.
     */
    private fun stored(type: Class<out io.realm.RealmModel>) = RealmHelper.realm!!.where(type).findAll()

    @Test
    fun termsScreenClosesOnUnderstand() {
        startMain()
        // Shows the terms over the main screen; pressing Understand must return to MainFragment.
        main.replace(android.R.id.content, Screens.getTermsServiceScreen())
        idle()
        click((main.screen as TermsServiceTextFragment).button(R.id.understandButton))
        assertTrue(main.screen is MainFragment)
    }

    @Test
    fun settingsShowTheUserAndOpenThePagesAndProfile() {
        val settings = openSettings()
        assertEquals("Ann Lee", settings.text(R.id.userName))
        val photo = settings.find<ImageView>(R.id.userImage)
        val placeholder = (main.getDrawable(R.drawable.user) as BitmapDrawable).bitmap
        assertTrue((photo.drawable as RoundedDrawable).sourceBitmap.sameAs(placeholder))
        // Checks that the placeholder is drawn CENTER-scaled and that its pixels equal the user
        // drawable.
        assertEquals(ImageView.ScaleType.CENTER, photo.scaleType)

        // Each legal button must start an ACTION_VIEW intent. Only the URL path is compared, for
        // example "/privacy-policy".
        for ((id, page) in listOf(R.id.privacyPolicyButton to "privacy-policy",
                R.id.termsServiceButton to "terms-of-service", R.id.termsConditionsButton to "terms-and-conditions")) {
            click(settings.find(id))
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("/$page", intent.data!!.path)
        }

        openProfile(settings)
    }

    @Test
    fun logoutClearsTheSessionAndRestartsAtOnboarding() {
        val settings = openSettings()
        // Set by hand, so that logout is shown to clear these globals along with the stored token
        // and user.
        appType = "DRY" // as a running session holds them
        appTypeColor = R.color.secondary_teal_66E8CF
        click(settings.find(R.id.logoutButton))

        assertTrue(stored(Token::class.java).isEmpty() && stored(User::class.java).isEmpty())
        assertTrue(userToken == null && appType == null && appTypeColor == null)
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // Follows the restart through SplashActivity to AuthActivity, showing that with the
        // session gone the app lands on onboarding.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertTrue(auth.supportFragmentManager.findFragmentById(android.R.id.content) is OnBoardingFragment)
    }

    @Test
    fun contactUsSendsTheMessageAndThanks() {
        val settings = openSettings()
        val sheet = openContactUs(settings)
        assertEquals("Ann Lee", sheet.text(R.id.nameInput))
        assertEquals(email, sheet.text(R.id.emailInput))
        sheet.find<TextView>(R.id.messageInput).setText("Help")
        // Name and email come prefilled from the stored user; only the message is typed.
        click(sheet.button(R.id.sendRequestButton))

        idleUntil { main.screen is RegistrationFinishedFragment }
        // Messages from other tests may be on the server, so only this email's entries are
        // compared, and exactly one must be there.
        assertEquals(listOf(mapOf("user_name" to "Ann Lee", "email" to email, "message" to "Help")),
                server.contactMessages().filter { it["email"] == email })
        // Sending closes the sheet and shows the thank-you screen. Done then returns to the same
        // SettingFragment instance without reopening the sheet.
        assertTrue(settings.childFragmentManager.fragments.none { it is ContactUsFragment })
        val thanks = main.screen!!
        assertEquals("Thank you! We will get back shortly.", thanks.text(R.id.title))
        click(thanks.find(R.id.doneButton))
        assertSame(settings, main.screen)
        assertTrue(settings.childFragmentManager.fragments.none { it is ContactUsFragment })
    }

    @Test
    fun contactUsSendsNothingWithoutNameEmailOrFourCharacters() {
        val sheet = openContactUs(openSettings())
        val send = sheet.button(R.id.sendRequestButton)
        // Sending starts at once on the click and disables the button until the answer.
        fun sendsNothing() = assertTrue(send.performClick() && send.isEnabled)

        // Each case blanks one field. An empty name marks the name layout "required"; filling the
        // name clears that error, and a blank email marks its own layout.
        sheet.find<TextView>(R.id.messageInput).setText("Help")
        sheet.find<TextView>(R.id.nameInput).setText("")
        sendsNothing()
        assertEquals("required", sheet.find<TextInputLayout>(R.id.nameInputLayout).error)

        sheet.find<TextView>(R.id.nameInput).setText("Ann Lee")
        sheet.find<TextView>(R.id.emailInput).setText("")
        sendsNothing()
        assertNull(sheet.find<TextInputLayout>(R.id.nameInputLayout).error)
        assertEquals("required", sheet.find<TextInputLayout>(R.id.emailInputLayout).error)

        sheet.find<TextView>(R.id.emailInput).setText(email)
        // With name and email filled, a three-character message is still refused.
        sheet.find<TextView>(R.id.messageInput).setText("abc")
        sendsNothing()
    }

    @Test
    fun profileSavesTheEditsAndThePickedPhoto() {
        var profile = openProfile(openSettings())
        assertEquals("Ann Lee", profile.text(R.id.fullNameInput))
        assertEquals(email, profile.text(R.id.emailInput))

        // Without a picked photo only the update goes out.
        profile.find<TextView>(R.id.clinicInput).setText("North Clinic")
        click(profile.button(R.id.saveButton))
        // Saving returns to settings once the update is answered. The stored user then has the new
        // clinic and still no photo URL.
        idleUntil { main.screen is SettingFragment }
        assertEquals("North Clinic", RealmHelper.getUserData()!!.clinicName)
        assertNull(RealmHelper.getUserData()!!.userPhotoUrl)

        profile = openProfile(main.screen as SettingFragment)
        assertEquals("North Clinic", profile.text(R.id.clinicInput))
        // Granted up front, so tapping the avatar goes straight to the image picker.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        click(profile.find(R.id.avatarImage))
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A real 4x4 PNG on disk, so the picked Uri resolves to readable image bytes.
        val photo = File.createTempFile("avatar", ".png").apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Delivers the file as the picker's result, the way the system answers ACTION_PICK.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        profile.find<TextView>(R.id.fullNameInput).setText("Ann Smith")
        click(profile.button(R.id.saveButton))
        idleUntil { main.screen is SettingFragment }
        val user = RealmHelper.getUserData()!!
        assertEquals("Ann Smith", user.fullName)
        // The stored photo URL joins the user id and the file name. For example, user 7 with
        // avatar123.png gives users/7/avatar123.png.
        assertEquals("users/${user.id}/${photo.name}", user.userPhotoUrl)
    }

    @Test
    fun profileStaysOpenWithTheServersMessageWhenSaveIsRefused() {
        val profile = openProfile(openSettings())
        // The server refuses the invalid email. The profile stays on screen, the alert shows the
        // server's message, and the stored email is unchanged.
        profile.find<TextView>(R.id.emailInput).setText("not an email")
        click(profile.button(R.id.saveButton))

        // The alert's view exists only once the alert has been created, so the subtitle is read
        // after waiting for it.
        idleUntil { profile.alert()?.view != null }
        assertEquals("The email must be a valid email address.", profile.alert()!!.text(R.id.subTitleField))
        assertSame(profile, main.screen)
        assertEquals(email, RealmHelper.getUserData()!!.email)
    }

    @Test
    fun cameraAsksForStoragePermissionAndOpensThePickerOnlyWhenGranted() {
        val profile = openProfile(openSettings())
        // The first pass denies read access and the second grants it. Write is denied both times,
        // so read alone decides whether the picker opens.
        for (granted in listOf(false, true)) {
            click(profile.find(R.id.camera))
            val asked = shadowOf(main).lastRequestedPermission.requestedPermissions
            assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked.toList())
            // From Android 11 write access is always refused; read access is what the picker needs.
            val results = intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED, PERMISSION_DENIED)
            // Answered as the system answers, so the activity takes the next request.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
            // Lets the activity handle the permission result before looking for a picker intent.
            idle()
            assertEquals(granted, shadowOf(main).nextStartedActivityForResult?.intent?.action == Intent.ACTION_PICK)
        }
        // With read already granted, the camera tap opens the picker straight away.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        click(profile.find(R.id.camera))
        assertEquals(Intent.ACTION_PICK, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun deleteAccountRemovesTheUserAndRestartsAtSplash() {
        val profile = openProfile(openSettings())
        click(profile.find(R.id.deleteAccount))
        val alert = profile.alert()!!
        // The same alert fragment is used, here with its delete section shown. Confirming clears
        // local data at once; the server-side removal is awaited last.
        assertEquals(View.VISIBLE, alert.find<View>(R.id.deleteContainer).visibility)
        click(alert.find(R.id.deleteBtn))

        assertTrue(stored(Token::class.java).isEmpty() && stored(User::class.java).isEmpty())
        assertNull(userToken)
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The server removal may finish after the restart intent, so the test waits for it rather
        // than checking once.
        idleUntil { !server.hasUser(email) }
    }
}
