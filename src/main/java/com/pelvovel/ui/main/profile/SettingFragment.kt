/*
 * Shows a settings screen with the stored user's photo and name, links to the web policy pages,
 * opens profile editing and a contact dialog, and handles logout. A Realm query of User records is
 * created when the fragment is constructed. In onActivityCreated a change listener on that query
 * re-runs initScreen whenever those records change, and onDestroyView removes the listener. Logout
 * deletes the stored Token and User records, clears the global session values and restarts from
 * SplashActivity.
 */
package com.pelvovel.ui.main.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.R
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.Token
import com.pelvovel.network.response.User
import com.pelvovel.ui.Screens
import com.pelvovel.ui.SplashActivity
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.appType
import com.pelvovel.ui.global.appTypeColor
import com.pelvovel.ui.global.userToken

import io.realm.RealmResults

class SettingFragment : BaseFragment() {
    override val layoutRes = R.layout.fragment_setting
    override val TAG : String = "SettingFragment"

    /**
     * Evaluated at construction. It is null when RealmHelper.realm is null, and then no change
     * listener is attached.
     */
    private var userListener : RealmResults<User>? =  RealmHelper.realm?.where(User::class.java)?.findAll()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<CardView>(R.id.editProfileButton)?.apply {
            setOnClickListener {
                replace(android.R.id.content, Screens.getProfileScreen())
            }
        }

        requireView().findViewById<TextView>(R.id.privacyPolicyButton)?.apply {
            setOnClickListener {
                openLink("privacy-policy")
            }
        }

        requireView().findViewById<TextView>(R.id.termsServiceButton)?.apply {
            setOnClickListener {
                openLink("terms-of-service")
            }
        }

        requireView().findViewById<TextView>(R.id.termsConditionsButton)?.apply {
            setOnClickListener {
                openLink("terms-and-conditions")
            }
        }

        requireView().findViewById<CardView>(R.id.logoutButton)?.apply {
            setOnClickListener {
                deleteUserDataAndLogOut()
            }
        }

        // Fires on any later change to the User results, including the deletions made by logout.
        userListener?.addChangeListener{ _ ->
            initScreen()
        }

        // Called directly because the listener only fires on changes made after it is registered.
        initScreen()

        requireView().findViewById<CardView>(R.id.contactUs)?.apply {
            setOnClickListener {
                val contactUsScreen = Screens.getContactUsScreen()
                contactUsScreen.show(childFragmentManager, contactUsScreen.TAG)
            }
        }

        requireView().findViewById<TextView>(R.id.backButton)?.apply {
            setOnClickListener {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    private fun initScreen(){
        RealmHelper.getUserData()?.apply {

            // With no stored photo path the image shows the centered placeholder drawable.
            // Otherwise Glide loads the stored path appended to the portal host.
            if (RealmHelper.getUserData()?.userPhotoUrl == null){
                requireView().findViewById<RoundedImageView>(R.id.userImage)?.apply {
                    scaleType = ImageView.ScaleType.CENTER
                }

                requireView().findViewById<RoundedImageView>(R.id.userImage)?.apply {
                    setImageResource(R.drawable.user)
                }
            } else {
                Glide.with(this@SettingFragment)
                    .load("https://portal.example/$userPhotoUrl")
                    .into(requireView().findViewById<RoundedImageView>(R.id.userImage))
            }

            requireView().findViewById<TextView>(R.id.userName)?.apply {
                // A null name shows empty text.
                text = fullName ?: ""
            }
        }
    }

    private fun openLink(url : String){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/$url")))
    }

    private fun deleteUserDataAndLogOut(){
        // Each record is passed to RealmHelper.remove on its own, as a one-element list.
        RealmHelper.realm?.where(Token::class.java)?.findAll()?.forEach {
            RealmHelper.remove(arrayListOf(it))
        }

        RealmHelper.realm?.where(User::class.java)?.findAll()?.forEach {
            RealmHelper.remove(arrayListOf(it))
        }

        // Resets the in-memory session values along with the deleted stored records.
        userToken = null
        appType = null
        appTypeColor = null

        // Starting the splash screen and then finishing this activity leaves the splash screen in
        // front.
        startActivity(Intent(context, SplashActivity::class.java))
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a later Realm change would call initScreen, which uses requireView after
        // the view is destroyed.
        userListener?.removeAllChangeListeners()
    }

    companion object{
        fun newInstance() : SettingFragment {
            return SettingFragment()
        }
    }

}
