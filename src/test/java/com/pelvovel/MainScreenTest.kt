/*
 * Checks the main screen: the app-type toggle, the avatar, the four section rows and back
 * handling, each on a MainActivity from the base test class. The chosen app type is written
 * through RealmHelper and read back from there, and it also decides the status bar tint of content
 * screens. Section rows push a ContentFragment, whose contentApi and heading are compared with a
 * fixed table.
 */
package com.pelvovel

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedDrawable
import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.helper.RealmHelper
import com.pelvovel.ui.global.mvp.content.ContentApi
import com.pelvovel.ui.main.ContentFragment
import com.pelvovel.ui.main.MainActivity
import com.pelvovel.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainScreenTest : AppTest() {

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheUserAndSavesTheChosenAppType() {
        val main = mainActivity()
        idleUntil { RealmHelper.getUserData() != null }

        main.click(R.id.dryButton)
        assertEquals("DRY", RealmHelper.getSelectedAppType())
        assertEquals("Dry Application", main.text(R.id.appStateText))
        // The avatar's bitmap must match the decoded user drawable; sameAs compares pixels, not
        // identity.
        val avatar = main.findViewById<RoundedImageView>(R.id.image).drawable as RoundedDrawable
        assertTrue(avatar.sourceBitmap.sameAs(BitmapFactory.decodeResource(app.resources, R.drawable.user)))

        main.click(R.id.wetButton)
        assertEquals("WET", RealmHelper.getSelectedAppType())
        assertEquals("Wet Application", main.text(R.id.appStateText))
    }

    @Test
    fun eachRowOpensItsContentSection() {
        val main = mainActivity()
        // Maps each row to the ContentApi section it should open and the heading it should show;
        // the user manual row is headed Tutorials.
        val rows = mapOf(
                R.id.howSigmaWorksButton to (ContentApi.HOW_SIGMA_WORKS to "How Sigma Q Works"),
                R.id.installationInstructions to (ContentApi.INSTALLATION_INSTRUCTION to "Installation Instructions"),
                R.id.userManual to (ContentApi.USER_MANUAL to "Tutorials"),
                R.id.protocols to (ContentApi.PROTOCOLS to "Protocols"))
        for ((row, section) in rows) {
            main.click(row)
            idle()
            assertEquals(section.first, (main.screen as ContentFragment).contentApi)
            assertEquals(section.second, main.text(R.id.sectionName))
            // Goes back after each row, so the next click lands on the main screen again.
            main.onBackPressed()
            idle()
        }
    }

    @Test
    fun backFromAContentScreenReturnsToTheMainScreen() {
        val main = mainActivity()
        main.click(R.id.protocols)
        idle()
        main.onBackPressed()
        idle()

        // After back, the main screen must still respond: the app-type toggle still updates its
        // label.
        assertTrue(main.screen is MainFragment)
        main.click(R.id.dryButton)
        assertEquals("Dry Application", main.text(R.id.appStateText))
    }

    @Test
    fun backOnTheMainScreenFinishesWithoutACrash() {
        signedInUser()
        // Builds its own controller instead of calling mainActivity(), so the test can drive the
        // lifecycle through to destroy.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)

        controller.pause().stop().destroy()
        // After the activity is destroyed, the stored user must still be readable and an app type
        // can still be saved.
        idleUntil { RealmHelper.getUserData() != null }
        RealmHelper.saveSelectedAppType("DRY")
    }

    @Test
    fun contentScreensTintTheStatusBarByAppType() {
        val main = mainActivity()
        main.click(R.id.wetButton)
        main.click(R.id.protocols)
        idle()
        // With Wet chosen, content screens get the blue tint. The main screen goes back to white,
        // and Dry gives teal.
        assertEquals(app.getColor(R.color.primary_blue_0A73FF), main.window.statusBarColor)

        main.onBackPressed()
        idle()
        assertEquals(app.getColor(R.color.fill_white_background_FFFFFF), main.window.statusBarColor)
        main.click(R.id.dryButton)
        main.click(R.id.userManual)
        idle()
        assertEquals(app.getColor(R.color.secondary_teal_66E8CF), main.window.statusBarColor)
    }
}
