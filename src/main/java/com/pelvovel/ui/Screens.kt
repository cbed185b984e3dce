/*
 * Factory for the app's fragments: each method calls the fragment's newInstance() and returns the
 * result. Where a screen needs input, the method sets it on the new instance inside apply before
 * returning. Callers get a ready-to-show fragment and never call its constructor.
 */
package com.pelvovel.ui

import com.pelvovel.network.response.File
import com.pelvovel.ui.auth.OnBoardingFragment
import com.pelvovel.ui.auth.OnBoardingStepFragment
import com.pelvovel.ui.auth.RegistrationFragment
import com.pelvovel.ui.auth.SignInFragment
import com.pelvovel.ui.auth.TermsServiceTextFragment
import com.pelvovel.ui.main.ContactUsFragment
import com.pelvovel.ui.main.ContentFragment
import com.pelvovel.ui.main.FileExpandedFragment
import com.pelvovel.ui.main.MainFragment
import com.pelvovel.ui.main.TutorialExpandedFragment
import com.pelvovel.ui.main.profile.ProfileFragment
import com.pelvovel.ui.main.profile.SettingFragment

object Screens {

    /**
     * OnBoarding screen
     */
    fun getOnBoardingScreen(): OnBoardingFragment =
            OnBoardingFragment.newInstance()

    /**
     * The page position is assigned as a property after creation, so newInstance() itself takes no
     * argument.
     */
    fun getOnBoardingStepFragment(position: Int): OnBoardingStepFragment =
            OnBoardingStepFragment.newInstance().apply {
                this.position = position
            }

    /**
     * Auth screens
     */
    fun getSignInScreen(): SignInFragment =
            SignInFragment.newInstance()


    fun getRegistrationScreen(): RegistrationFragment =
            RegistrationFragment.newInstance()

    fun getTermsServiceScreen(): TermsServiceTextFragment =
            TermsServiceTextFragment.newInstance()


//-------------------Profile screens--------------------------
    fun getSettingScreen(): SettingFragment =
            SettingFragment.newInstance()

    fun getProfileScreen(): ProfileFragment =
            ProfileFragment.newInstance()

    /**
     * The main, content and contact screens take no input and only return a fresh instance.
     */
    fun getMainScreen(): MainFragment =
            MainFragment.newInstance()

    fun getContentScreen(): ContentFragment =
            ContentFragment.newInstance()

    /**
     * The File item is attached as a property of the created fragment, the same way the onboarding
     * step gets its position.
     */
    fun getTutorialExpandedScreen(item: File): TutorialExpandedFragment =
            TutorialExpandedFragment.newInstance().apply {
                this.file = item
            }

    /**
     * Same pattern as the tutorial screen, but it builds FileExpandedFragment for a file entry.
     */
    fun getFileExpandedScreen(item: File): FileExpandedFragment =
            FileExpandedFragment.newInstance().apply {
                this.file = item
            }

    fun getContactUsScreen(): ContactUsFragment =
            ContactUsFragment.newInstance()
}
