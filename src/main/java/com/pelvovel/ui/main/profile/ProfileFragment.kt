/*
 * Lets the signed-in user edit their profile and photo, or delete the account. On start it copies
 * the stored user out of Realm and fills the inputs. Save uploads a picked photo first, if there
 * is one, and then the profile. Completion arrives through the `UserContract.View` overrides:
 * photo uploaded, then profile updated, then profile reloaded, then the fragment closes. Both
 * avatar taps pass through the storage permission check before the single-image picker opens. The
 * picked file is kept in `userImageFile` and previewed.
 */
package com.pelvovel.ui.main.profile

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.makeramen.roundedimageview.RoundedImageView
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.pelvovel.R
import com.pelvovel.di.module.UserModule
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.PhotoUrl
import com.pelvovel.network.response.Token
import com.pelvovel.network.response.User
import com.pelvovel.ui.SplashActivity
import com.pelvovel.ui.global.BaseAlertType
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.BottomSheetAlert
import com.pelvovel.ui.global.appType
import com.pelvovel.ui.global.appTypeColor
import com.pelvovel.ui.global.userToken
import com.pelvovel.ui.global.mvp.user.UserContract

import java.io.File

import toothpick.Scope
import toothpick.ktp.delegate.EagerDelegateProvider

class ProfileFragment: BaseFragment(), UserContract.View {

    override val layoutRes: Int
        get() = R.layout.fragment_profile
    override val TAG: String
        get() = "ProfileFragment"

    companion object {
        fun newInstance() = ProfileFragment()
    }

    /**
     * Resolved from the Toothpick scope that `installModules` fills with `UserModule` bound to
     * this fragment as the view.
     */
    private val userPresenter by EagerDelegateProvider(UserContract.Presenter::class.java)

    /**
     * Holds an unmanaged copy made by `copyFromRealm`, so `uploadUser` can assign its fields
     * without a Realm write transaction. It stays null when nothing is stored, and then Save sends
     * no profile.
     */
    private var user: User? = null
    /**
     * Set only by the picker result. While it is non-null, Save takes the photo-first path.
     */
    private var userImageFile: File? = null

    override fun installModules(scope: Scope) {
        scope.installModules(UserModule(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        RealmHelper.getUserData()?.let { user = realm.copyFromRealm(it) }
        requireView().findViewById<RoundedImageView>(R.id.avatarImage)?.setOnClickListener {
            checkAndroidPermissions()
        }
        requireView().findViewById<ImageView>(R.id.camera)?.setOnClickListener {
            checkAndroidPermissions()
        }
        findButton(R.id.saveButton)?.apply{
            setText("Save", R.color._0a73ff)
            setBackgroundColor(R.color.transparent)
            // With a picked file, the profile upload waits for `userPhotoUploaded`. Without one,
            // it is sent right away.
            onClick {
                userImageFile?.also {
                    userPresenter.uploadUserPhoto(it)
                } ?: run {
                    uploadUser()
                }
            }
        }

        user?.let {user ->
            showUserImage(user.userPhotoUrl)
            requireView().findViewById<TextInputEditText>(R.id.fullNameInput)?.setText(user.fullName)
            requireView().findViewById<TextInputEditText>(R.id.emailInput)?.setText(user.email)
            requireView().findViewById<TextInputEditText>(R.id.addressInput)?.setText(user.address)
            requireView().findViewById<TextInputEditText>(R.id.clinicInput)?.setText(user.clinicName)
            requireView().findViewById<TextInputEditText>(R.id.phoneInput)?.setText(user.phoneNumber)
        }

        requireView().findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<MaterialCardView>(R.id.deleteAccount)?.setOnClickListener {
            val alert = BottomSheetAlert()
            alert.baseAlertType = BaseAlertType.DeleteAccount
            alert.alertListener = object : BaseFragment.AlertListener {
                // The presenter call is only started, and the local cleanup does not wait for it.
                // Every `Token` and `User` record is removed one at a time, each in its own
                // single-item list, and then the global session values are cleared.
                override fun actionPositive() {
                    userPresenter.deleteAccount()
                    RealmHelper.realm?.where(Token::class.java)?.findAll()?.forEach {
                        RealmHelper.remove(arrayListOf(it))
                    }
                    RealmHelper.realm?.where(User::class.java)?.findAll()?.forEach {
                        RealmHelper.remove(arrayListOf(it))
                    }
                    userToken = null
                    appType = null
                    appTypeColor = null
                    // Uses the alert's context and activity, because this callback belongs to the
                    // bottom sheet shown as a child of this fragment.
                    alert.startActivity(Intent(alert.context, SplashActivity::class.java))
                    alert.activity?.finish()
                }

                override fun actionNegative() {

                }
            }
            alert.show(childFragmentManager, "BottomSheetAlert")
        }
    }

    /**
     * The picker opens here only when both storage permissions are already granted (from Android
     * 11, read access alone, as write access is always refused there). Otherwise the permission
     * callback opens it after the request.
     */
    private fun checkAndroidPermissions() {
        if (androidPermissionsIsApproved()) {
            openPhotoPicker()
        } else {
            externalStoragePermissionResult.launch(
                arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                )
            )
        }
    }

    /**
     * Stores the uploaded photo's URL on the local copy, so the profile update that follows
     * carries it.
     */
    override fun userPhotoUploaded(photoUrl: PhotoUrl) {
        user?.userPhotoUrl = photoUrl.userPhotoUrl
        uploadUser()
    }

    /**
     * Copies every input back into the user, sets `accountTypeId` to 1 each time, and passes the
     * same object to the presenter. When `user` is null, nothing is sent.
     */
    private fun uploadUser() {
        user?.apply {
            address = requireView().findViewById<TextInputEditText>(R.id.addressInput)?.text.toString()
            email = requireView().findViewById<TextInputEditText>(R.id.emailInput)?.text.toString()
            fullName = requireView().findViewById<TextInputEditText>(R.id.fullNameInput)?.text.toString()
            clinicName = requireView().findViewById<TextInputEditText>(R.id.clinicInput)?.text.toString()
            accountTypeId = 1
            phoneNumber = requireView().findViewById<TextInputEditText>(R.id.phoneInput)?.text.toString()
        }?.also {
            userPresenter.updateUserProfile(it)
        }
    }

    /**
     * Reloads the profile after a successful update. The fragment closes only when that reload
     * reports back.
     */
    override fun userProfileUpdated() {
        userPresenter.getUserProfile()
    }

    override fun userProfileLoaded() {
        finishFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only picker results are handled. Since multiple mode is off, only the first image is
        // used, for both the upload file and the preview.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data)) {
            val images = ImagePicker.getImages(data)
            userImageFile = File(images.firstOrNull()?.path ?: "")
            if (images.isNotEmpty()) {
                context?.also { ctx ->
                    activity?.also {
                        val errorDrawable = it.getDrawable(R.drawable.ic_logo_type_profile)
                        errorDrawable?.also {
                            // The preview load is posted 50 ms later through a Handler on the
                            // current thread's looper.
                            Handler().postDelayed({
                                Glide
                                    .with(ctx)
                                    .load(images.firstOrNull()?.path)
                                    .into(requireView().findViewById<RoundedImageView>(R.id.avatarImage))
                                    .onLoadFailed(errorDrawable)
                            }, 50)

                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses by the stored Realm record. With no photo URL there, it shows the centered
     * placeholder. Otherwise it loads the fixed base address joined with the copy's photo path.
     */
    private fun showUserImage(url: String?) {
        if(RealmHelper.getUserData()?.userPhotoUrl == null) {
            requireView().findViewById<RoundedImageView>(R.id.avatarImage)?.scaleType = ImageView.ScaleType.CENTER
            requireView().findViewById<RoundedImageView>(R.id.avatarImage)?.setImageResource(R.drawable.user)
        } else {
            Glide
                .with(this)
                .load("https://photos.example/" + (user?.userPhotoUrl ?: ""))
                .into(requireView().findViewById<RoundedImageView>(R.id.avatarImage))
        }
    }

    /**
     * Mirrors the base loading state on the save button.
     */
    override fun startLoading() {
        super.startLoading()
        findButton(R.id.saveButton)?.startLoading()
    }

    override fun stopLoading() {
        super.stopLoading()
        findButton(R.id.saveButton)?.stopLoading()
    }

    /**
     * A property initializer registers the launcher at construction, which is required before the
     * fragment reaches CREATED. Any denied permission returns without opening the picker, except
     * write access from Android 11.
     */
    private val externalStoragePermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            for (grant in grants.entries) {
                // For example, on API 30 the grants {READ: true, WRITE: false} skip the WRITE
                // entry and open the picker. On API 29 the same grants return without opening it.
                if (!grant.value && !(grant.key == WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    return@registerForActivityResult
                }
            }
            openPhotoPicker()
        }

    /**
     * Returns false when the fragment has no context. For example, on API 30 with only READ
     * granted it returns true. On API 29 it needs both permissions.
     */
    private fun androidPermissionsIsApproved(): Boolean {
        return context?.let {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(it, READ_EXTERNAL_STORAGE) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                it, WRITE_EXTERNAL_STORAGE
            ))
        } ?: false

    }

    /**
     * Opens a single-image picker without the camera option. Its result comes back in
     * `onActivityResult`.
     */
    private fun openPhotoPicker() {
        ImagePicker
            .with(this)
            .setMultipleMode(false)
            .setShowCamera(false)
            .start()
    }
}
