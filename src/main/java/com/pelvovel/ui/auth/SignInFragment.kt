/*
 * Runs the log-in screen. Log In packs the typed email and password into a User and hands it to
 * the auth presenter, which comes from the same AuthContract used by registration but is installed
 * here with this fragment. Success arrives through userLogged, which leaves the auth flow for
 * MainActivity. startLoading/stopLoading show progress on the login button, and the screen also
 * has a terms line with two tappable links and a back button.
 */
package com.pelvovel.ui.auth

import android.content.Intent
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
import com.pelvovel.ui.main.MainActivity

import toothpick.Scope
import toothpick.ktp.delegate.inject

class SignInFragment : BaseFragment(), AuthContract.View {

    companion object {

        fun newInstance() = SignInFragment()

    }

    override val layoutRes: Int = R.layout.fragment_sign_in

    override val TAG: String = "SignInFragment"

    /**
     * Resolved from the scope filled in installModules, so it is only valid after AuthModule is
     * installed.
     */
    private val authPresenter: AuthContract.Presenter by inject()

    override fun installModules(scope: Scope) {
        scope.installModules(AuthModule(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after the view exists, so the button is found by id; if it is missing, the safe
        // call skips all of its setup, including the click handler.
        findButton(R.id.loginButton)?.apply {
            setText("Log In", R.color.text_white_ffffff)
            setBackgroundColor(R.color.primary_blue_0A73FF)
            setCornersRadius(27.getDp())

            onClick {
                // Only email and password are set; the other User fields keep whatever User()
                // starts with. Inputs are read at tap time, and a missing input becomes the text
                // "null".
                authPresenter.login(User().apply {
                    this.email = this@SignInFragment.view!!.findViewById<TextInputEditText?>(R.id.emailInput)?.text.toString()
                    this.password =
                        this@SignInFragment.view!!.findViewById<TextInputEditText?>(R.id.passwordInput)?.text.toString()
                })
            }
        }

        view!!.findViewById<TextView?>(R.id.termsAndConditionsField)?.apply {
            // Same span layout as the registration terms line but with log-in wording. Each linked
            // word gets link, medium font, underline and blue colour together.
            text = SpannableStringBuilder()
                .append("By logging in, you agree to our ")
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

            linksClickable = true
            // Needed so that taps on the URLSpans are delivered and open the links.
            movementMethod = LinkMovementMethod.getInstance()
        }

        view!!.findViewById<ImageView?>(R.id.backButton)?.apply {
            setOnClickListener {
                // Pops the top fragment transaction; nothing happens if the fragment is no longer
                // attached.
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }


    override fun userLogged() {
        // Starts MainActivity and then finishes the hosting activity, so pressing Back on the main
        // screen does not return to sign-in.
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    override fun startLoading() {
        super.startLoading()

        // Uses loginButton, the id configured above, not the registerButton used by the
        // registration screens.
        findButton(R.id.loginButton)?.startLoading()
    }

    override fun stopLoading() {
        super.stopLoading()

        findButton(R.id.loginButton)?.stopLoading()
    }
}
