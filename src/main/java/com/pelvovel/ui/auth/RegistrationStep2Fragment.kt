/*
 * Runs the second registration step. Finish builds a User from the name and email already stored
 * on the device, plus the address, phone and clinic typed here, and sends it to the user presenter
 * as a profile update. The presenter is injected from the scope filled with UserModule, and it
 * reports back through UserContract.View. userProfileUpdated opens the finished screen, while
 * startLoading/stopLoading drive the button's busy state.
 */
package com.pelvovel.ui.auth

import android.os.Bundle
import android.widget.ImageView

import com.google.android.material.textfield.TextInputEditText
import com.pelvovel.R
import com.pelvovel.di.module.UserModule
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.getDp
import com.pelvovel.ui.global.mvp.user.UserContract

import toothpick.Scope
import toothpick.ktp.delegate.inject

class RegistrationStep2Fragment : BaseFragment(), UserContract.View {

    companion object {

        fun newInstance() = RegistrationStep2Fragment()

    }

    override val layoutRes: Int = R.layout.fragment_registration_step_2

    override val TAG: String = "RegistrationFragment"

    /**
     * Read from the scope that installModules fills with UserModule, not with the AuthModule of
     * the first step.
     */
    private val userPresenter: UserContract.Presenter by inject()

    override fun installModules(scope: Scope) {
        scope.installModules(UserModule(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findButton(R.id.registerButton)?.apply {
            setText("Finish", R.color.text_white_ffffff)
            setBackgroundColor(R.color.primary_blue_0A73FF)
            setCornersRadius(27.getDp())

            onClick {

                        userPresenter.updateUserProfile(User().apply {
                            // Name and email come from locally stored user data, not from inputs;
                            // if nothing is stored, both stay null. Each getUserData call reads
                            // the store again.
                            this.fullName = RealmHelper.getUserData()?.fullName
                            this.email =
                                RealmHelper.getUserData()?.email
                            // Read when Finish is tapped; a missing input becomes the text "null"
                            // because toString is called on a null value.
                            this.address =
                                this@RegistrationStep2Fragment.view!!.findViewById<TextInputEditText?>(R.id.addressInput)?.text.toString()
                            this.accountTypeId = 1
                            this.phoneNumber=
                            this@RegistrationStep2Fragment.view!!.findViewById<TextInputEditText?>(R.id.phoneInput)?.text.toString()
                            this.clinicName = this@RegistrationStep2Fragment.view!!.findViewById<TextInputEditText?>(R.id.clinicInput)?.text.toString()
                        })

            }
        }

        view!!.findViewById<ImageView?>(R.id.backButton)?.apply {
            setOnClickListener {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    override fun userProfileUpdated() {
        // Replaces the whole content area, so the finished screen takes over from this step.
        replace(android.R.id.content, RegistrationFinishedFragment())
    }

    override fun startLoading() {
        super.startLoading()

        // Shows progress on the Finish button, which reuses the registerButton id.
        findButton(R.id.registerButton)?.startLoading()
    }

    override fun stopLoading() {
        super.stopLoading()

        findButton(R.id.registerButton)?.stopLoading()
    }
}
