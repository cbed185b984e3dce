/*
 * Runs the first registration screen. The Continue button gathers the name, email and password
 * typed into the inputs, packs them into a User and sends it to the auth presenter. That presenter
 * is injected from a scope this fragment fills with AuthModule. Results come back through the
 * AuthContract.View callbacks: userLogged moves on to the second registration step, and
 * startLoading/stopLoading show a busy state on the button. The screen also shows a terms line
 * with two tappable links and a back button.
 */
package com.pelvovel.ui.auth

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.inSpans

import com.google.android.material.textfield.TextInputEditText
import com.pelvovel.R
import com.pelvovel.di.module.AuthModule
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.getDp
import com.pelvovel.ui.global.getFontStyle
import com.pelvovel.ui.global.mvp.auth.AuthContract

import toothpick.Scope
import toothpick.ktp.delegate.inject

class RegistrationFragment : BaseFragment(), AuthContract.View {

    companion object {

        fun newInstance() = RegistrationFragment()

    }

    override val layoutRes: Int = R.layout.fragment_registration

    override val TAG: String = "RegistrationFragment"

    /**
     * Resolved from the scope that installModules fills, so AuthModule has to be installed before
     * this presenter is first read.
     */
    private val authPresenter: AuthContract.Presenter by inject()

    override fun installModules(scope: Scope) {
        // Hands this fragment to AuthModule; the injected presenter comes from this scope.
        scope.installModules(AuthModule(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after the view is created, so lookups by id find the inflated layout; if the button
        // is missing, the safe call skips the whole setup.
        findButton(R.id.registerButton)?.apply {
            setText("Continue", R.color.text_white_ffffff)
            setBackgroundColor(R.color.primary_blue_0A73FF)
            setCornersRadius(27.getDp())

            onClick {
                // Inputs are read when the button is tapped, not at setup, so the User holds what
                // was typed at that moment. If an input is missing, ?.text is null and toString()
                // gives the text "null".
                authPresenter.register(User().apply {
                            this.fullName = this@RegistrationFragment.view!!.findViewById<TextInputEditText?>(R.id.fullNameInput)?.text.toString()
                            this.email = this@RegistrationFragment.view!!.findViewById<TextInputEditText?>(R.id.emailInput)?.text.toString()
                            this.password =
                                this@RegistrationFragment.view!!.findViewById<TextInputEditText?>(R.id.passwordInput)?.text.toString()
                     // Address and phone are not asked for on this screen, so they get a fixed
                     // non-empty string here; the second step later sends the values typed there.
                     this.address ="\u2009\u2009"
                     this.accountTypeId=1
                     this.phoneNumber="\u2009\u2009"
                        })
            }
        }

        // Built as one spannable. Each linked word gets four spans at once (link, medium font,
        // underline, blue colour), and inSpans applies them only to the text appended inside its
        // block.
        view!!.findViewById<TextView?>(R.id.termsAndConditionsField)?.apply {
            text = SpannableStringBuilder()
                .append("By signing up, you agree to our ")
                .inSpans(
                    URLSpan("https://app.example/terms-of-service"),
                    StyleSpan(getFontStyle(context, R.font.inter_medium)),
                    UnderlineSpan(),
                    ForegroundColorSpan(Color.parseColor("#0A73FF"))
                ) { append("Terms") }
                .append(" and acknowledge that our ")
                .inSpans(
                    URLSpan("https://app.example/privacy-policy"),
                    StyleSpan(getFontStyle(context, R.font.inter_medium)),
                    UnderlineSpan(),
                    ForegroundColorSpan(Color.parseColor("#0A73FF"))
                ) { append("Privacy Policy") }
                .append(" applies to you.")

            // Without LinkMovementMethod the URLSpans are drawn but taps on them are not
            // dispatched, so the links would not open.
            linksClickable = true
            movementMethod = LinkMovementMethod.getInstance()
        }

        view!!.findViewById<ImageView?>(R.id.backButton)?.apply {
            setOnClickListener {
                // Pops the top transaction from the activity's back stack; nothing happens if the
                // fragment is detached and activity is null.
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    override fun userLogged() {
            // Called through AuthContract.View after registration; it replaces the activity's
            // whole content area with the second step.
            replace(android.R.id.content, RegistrationStep2Fragment())
    }


    override fun startLoading() {
        super.startLoading()

        // Mirrors the base loading state on the Continue button; it has to target the same id that
        // onActivityCreated configures.
        findButton(R.id.registerButton)?.startLoading()
    }

    override fun stopLoading() {
        super.stopLoading()

        // Clears the button's busy state along with the base one.
        findButton(R.id.registerButton)?.stopLoading()
    }
}
