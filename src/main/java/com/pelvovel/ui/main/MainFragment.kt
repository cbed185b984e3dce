/*
 * Builds the home screen, with the user's photo, the current wet or dry mode and its two toggle
 * buttons, and links to four content pages. The selected mode is kept both in the global appType
 * and in Realm as SelectedAppType records. A Realm query made at construction is observed, so any
 * change to those records rebuilds the screen through initScreen. onActivityCreated asks the
 * presenter for the profile, draws the screen once and starts observing, and onDestroyView stops
 * observing.
 */
package com.pelvovel.ui.main

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.R
import com.pelvovel.di.module.UserModule
import com.pelvovel.helper.RealmHelper
import com.pelvovel.model.SelectedAppType
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.appType
import com.pelvovel.ui.global.mvp.content.ContentApi
import com.pelvovel.ui.global.mvp.user.UserContract

import io.realm.RealmResults

import java.util.Locale

import toothpick.Scope
import toothpick.ktp.delegate.EagerDelegateProvider

class MainFragment : BaseFragment(), UserContract.View {

    override val layoutRes: Int = R.layout.fragment_main
    override val TAG: String = "MainFragment"
    private val userPresenter by EagerDelegateProvider(UserContract.Presenter::class.java)
    /**
     * These are the live results of every SelectedAppType record. The field is null when
     * RealmHelper has no realm, which leaves the screen without automatic redraws.
     */
    private var appTypeListener: RealmResults<SelectedAppType>? = null

    init {
        // This runs at construction, before any view exists, and the results only drive redraws
        // once onActivityCreated attaches its listener.
        appTypeListener = RealmHelper.realm?.where(SelectedAppType::class.java)?.findAll()
    }

    /**
     * Installs UserModule with this fragment as the view, so the scope can supply userPresenter.
     */
    override fun installModules(scope: Scope) {
        scope.installModules(
                UserModule(this)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first draw does not wait for this request, so initScreen uses whatever user data
        // RealmHelper already holds.
        userPresenter.getUserProfile()
        initScreen()
        appTypeListener?.run {
            // Every change to the observed records redraws the whole screen and sets all click
            // listeners again.
            addChangeListener { results -> initScreen() }
        }
    }

    private fun initScreen() {
        // With no stored user, the photo view keeps its layout image. With a user but no photo
        // URL, a centered placeholder icon is shown.
        val userData = RealmHelper.getUserData()
        if (userData != null)
            if (RealmHelper.getUserData()?.userPhotoUrl == null) {
                requireView().findViewById<RoundedImageView>(R.id.image)?.scaleType = ImageView.ScaleType.CENTER
                requireView().findViewById<RoundedImageView>(R.id.image)?.setImageResource(R.drawable.user)
            } else {

                // The stored value is only a path, which is appended to a fixed photo host.
                Glide.with(this@MainFragment)
                        .load("https://photos.example/${userData.userPhotoUrl}")
                        .into(requireView().findViewById<RoundedImageView>(R.id.image))
            }

        requireView().findViewById<TextView>(R.id.appStateText)?.run {
            // Lowercases and then capitalizes the stored type, so "DRY" shows as "Dry
            // Application".
            text = "${RealmHelper.getSelectedAppType()?.toLowerCase(Locale.ROOT)?.capitalize()} Application"
        }

        // Any value other than "DRY", including null, gets the wet styling. The selected button is
        // white with dark text, and the other is transparent with white text.
        if ("DRY" == RealmHelper.getSelectedAppType()) {
            requireView().findViewById<ImageView>(R.id.appStateBackground)?.run {
                setImageResource(R.drawable.dry_background)
            }
            requireView().findViewById<TextView>(R.id.dryLabel)?.run {
                setTextColor(Color.parseColor("#0C0B0D"))
            }
            requireView().findViewById<CardView>(R.id.dryButton)?.run {
                setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<TextView>(R.id.wetLabel)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<CardView>(R.id.wetButton)?.run {
                setCardBackgroundColor(Color.TRANSPARENT)
            }

        } else {
            requireView().findViewById<ImageView>(R.id.appStateBackground)?.run {
                setImageResource(R.drawable.wet_background)
            }
            requireView().findViewById<TextView>(R.id.wetLabel)?.run {
                setTextColor(Color.parseColor("#0C0B0D"))
            }
            requireView().findViewById<CardView>(R.id.wetButton)?.run {
                setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<TextView>(R.id.dryLabel)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<CardView>(R.id.dryButton)?.run {
                setCardBackgroundColor(Color.TRANSPARENT)
            }
        }

        requireView().findViewById<RoundedImageView>(R.id.image)?.setOnClickListener {
            replace(android.R.id.content, Screens.getSettingScreen())
        }

        // Restyles the buttons at once and records the choice both globally and in Realm. If the
        // save changes the observed records, the listener then redraws the screen to match.
        requireView().findViewById<CardView>(R.id.dryButton)?.setOnClickListener {
            requireView().findViewById<TextView>(R.id.dryLabel)?.run {
                setTextColor(Color.parseColor("#0C0B0D"))
            }
            requireView().findViewById<CardView>(R.id.dryButton)?.run {
                setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<TextView>(R.id.wetLabel)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<CardView>(R.id.wetButton)?.run {
                setCardBackgroundColor(Color.TRANSPARENT)
            }
            appType = "DRY"
            SelectedAppType().let {
                it.appType = "DRY"
                RealmHelper.saveObject(it)
            }

        }
        // Mirrors the dry handler, but saves the choice first and restyles afterwards.
        requireView().findViewById<CardView>(R.id.wetButton)?.setOnClickListener {
            appType = "WET"
            SelectedAppType().let {
                it.appType = "WET"
                RealmHelper.saveObject(it)
            }
            requireView().findViewById<TextView>(R.id.wetLabel)?.run {
                setTextColor(Color.parseColor("#0C0B0D"))
            }
            requireView().findViewById<CardView>(R.id.wetButton)?.run {
                setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<TextView>(R.id.dryLabel)?.run {
                setTextColor(Color.parseColor("#FFFFFF"))
            }
            requireView().findViewById<CardView>(R.id.dryButton)?.apply {
                setCardBackgroundColor(Color.TRANSPARENT)
            }
        }

        // Each of the four link rows opens the same content screen. They differ only in which
        // ContentApi the screen loads and the title it shows.
        requireView().findViewById<LinearLayout>(R.id.howSigmaWorksButton)?.run {
            setOnClickListener {

                Screens.getContentScreen().apply {
                    contentApi = ContentApi.HOW_SIGMA_WORKS
                    title = "Sigma Q"
                }.also {
                    replace(android.R.id.content, it)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.installationInstructions)?.run {
            setOnClickListener {
                Screens.getContentScreen().apply {
                    contentApi = ContentApi.INSTALLATION_INSTRUCTION
                    title = "Installation Instructions"
                }.also {
                    replace(android.R.id.content, it)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.userManual)?.run {
            setOnClickListener {
                Screens.getContentScreen().apply {
                    contentApi = ContentApi.USER_MANUAL
                    title = "User Manual"
                }.also {
                    replace(android.R.id.content, it)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.protocols)?.run {
            setOnClickListener {
                Screens.getContentScreen().apply {
                    contentApi = ContentApi.PROTOCOLS
                    title = "Protocols"
                }.also {
                    replace(android.R.id.content, it)
                }
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onActivityCreated, so a destroyed view is not redrawn. The
        // query object stays and is observed again if the view is recreated.
        appTypeListener?.removeAllChangeListeners()
    }

    companion object {

        /**
         * Takes no arguments, because everything the screen shows is read from Realm in
         * initScreen.
         */
        fun newInstance(): MainFragment = MainFragment()
    }

}
