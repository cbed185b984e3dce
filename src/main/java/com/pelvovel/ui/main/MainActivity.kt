/*
 * Hosts the app's fragments in the content frame, starting with the main screen, and tints the
 * status bar by the top back stack entry. A back stack listener recolors the bar on every push or
 * pop, and onBackPressed closes the activity only when nothing is left to pop.
 */
package com.pelvovel.ui.main

import android.os.Bundle

import com.pelvovel.R
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.BaseActivity
import com.pelvovel.ui.global.appType

class MainActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        replace(android.R.id.content, Screens.getMainScreen(), false)

        supportFragmentManager.apply {
            // Content screens get a status bar tinted by the selected app type
            addOnBackStackChangedListener {
                var backStackCount = supportFragmentManager.backStackEntryCount
                for (i in 0 until backStackCount) {
                    val backStackEntry = supportFragmentManager.getBackStackEntryAt(i)
                    val tag = backStackEntry.name.toString()
                    println(tag)
                }

                // This is the name of the topmost entry, or null on an empty stack, which then
                // falls to the white branch.
                val currentFragmentTag = if (backStackCount == 0) null else supportFragmentManager.getBackStackEntryAt(
                        supportFragmentManager.backStackEntryCount - 1
                ).name

                // The bar is tinted only when the top entry's name equals the TAG of
                // ContentFragment, TutorialExpandedFragment or FileExpandedFragment. For example,
                // with appType "DRY" the bar takes the teal color, and with any type other than
                // WET or DRY it stays white.
                if (currentFragmentTag == ContentFragment().TAG || currentFragmentTag == TutorialExpandedFragment().TAG || currentFragmentTag == FileExpandedFragment().TAG) {
                    setStatusBarColor(
                            when (appType) {
                                "WET" -> R.color.primary_blue_0A73FF
                                "DRY" -> R.color.secondary_teal_66E8CF
                                else -> R.color.fill_white_background_FFFFFF
                            }
                    )
                } else {
                    setStatusBarColor(R.color.fill_white_background_FFFFFF)
                }
            }
        }

    }

    override fun onBackPressed() {
        try {
            // With no entries to pop, back finishes the activity instead.
            if (supportFragmentManager.backStackEntryCount == 0)
                finish()
            else {
                supportFragmentManager.getBackStackEntryAt(
                        supportFragmentManager.backStackEntryCount - 1
                ).name

                supportFragmentManager.popBackStack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            supportFragmentManager.popBackStack()
        }

    }

}
