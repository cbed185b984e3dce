/*
 * Shows a contact form as a transparent bottom sheet that opens fully expanded, pre-fills the name
 * and email from the stored user, and sends the form through the injected presenter. The presenter
 * comes from the scope that installModules sets up with this fragment as its view. That lets the
 * presenter call back startLoading and stopLoading, which drive the spinner on the child send
 * button, and contactUsLoaded, which swaps in the finished screen. The send button's tap handler
 * validates the form before building a ContactUs request, and the presenter is disposed in
 * onDestroy.
 */
package com.pelvovel.ui.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelvovel.R
import com.pelvovel.di.module.ContactUsModule
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.ContactUs
import com.pelvovel.ui.auth.RegistrationFinishedFragment
import com.pelvovel.ui.global.BaseBottomSheetFragment
import com.pelvovel.ui.global.mvp.base.ContactUsContract
import com.pelvovel.ui.global.widgets.ActionButtonFragment
import kotlinx.android.synthetic.main.bottom_sheet_contact_us.*
import toothpick.Scope
import toothpick.ktp.delegate.inject

class ContactUsFragment : BaseBottomSheetFragment(), ContactUsContract.View {
    val TAG: String = "ContactUsFragment"
    /**
     * Supplied by the Toothpick scope that installModules configures with ContactUsModule(this),
     * so this fragment is the view the presenter reports back to.
     */
    private val contactUsPresenter: ContactUsContract.Presenter by inject()

    companion object{
        fun newInstance(): ContactUsFragment{
            return ContactUsFragment()
        }
    }
    override fun installModules(scope: Scope) {
        scope.installModules(
            ContactUsModule(this)
        )
    }
   override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (dialog?.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.bottom_sheet_contact_us, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fields are filled only when a stored user exists; a missing name or email leaves
        // that field empty.
        val user = RealmHelper.getUserData()
        if (user != null){
            nameInput?.setText(user.fullName ?: "")
            emailInput?.setText(user.email ?: "")
        }
        // Called here, after the view exists, because the listener attaches to this fragment's own
        // view tree.
        initLayoutListener()
        (childFragmentManager.findFragmentById(R.id.sendRequestButton) as? ActionButtonFragment)
            ?.let { buttonFragment ->
                buttonFragment.setText("Send", R.color._0a73ff)
                buttonFragment.setBackgroundColor(R.color.transparent)
                buttonFragment.onClick {
                    // Nothing is sent unless validation passes; the request takes the field text
                    // as it stands at the moment of the tap.
                    if(isValidForm()){
                        val contactUs = ContactUs().apply {
                            userName = nameInput?.text.toString()
                            email = emailInput?.text.toString()
                            message = messageInput?.text.toString()
                        }
                        contactUsPresenter.sendContactUs(contactUs)
                    }
                }

        }

        // The back button only closes the sheet; nothing is sent.
        backButton?.setOnClickListener { dismiss() }
    }

    override fun onDestroy() {
        // A request still running when the sheet goes would otherwise answer into it.
        contactUsPresenter.dispose()
        super.onDestroy()
    }

    /**
     * The presenter's success callback puts the finished screen, flagged as a contact-us result,
     * over the activity's root content view.
     */
    override fun contactUsLoaded() {
        replace(android.R.id.content, RegistrationFinishedFragment().apply { isSentContactUs = true })
    }

    /**
     * Both field errors are cleared first so a stale error does not linger after the user corrects
     * a field. The checks then run in order, empty name and then empty email, and each marks its
     * layout with "required" and stops at the first failure. A message passes only if it is longer
     * than three characters: "help" (4) returns true, while "hey" (3) returns false with no error
     * text shown.
     */
    private fun isValidForm(): Boolean {
        listOf(nameInputLayout, emailInputLayout)
            .forEach { inputLayout ->
                inputLayout?.error = null
            }

        if (nameInput?.text.isNullOrEmpty()) {
            nameInputLayout?.error ="required"
            return false
        }

        if (emailInput?.text.isNullOrEmpty()) {
            emailInputLayout?.error = "required"
            return false
        }

        if ((messageInput.text?.toString()?.length?:0) > 3) {
            return true
        }
        return false
    }

    /**
     * Clears the sheet container's background, then waits for the first layout pass, when the
     * dialog's bottom-sheet frame exists, before expanding it.
     */
    private fun initLayoutListener(){
        (view?.parent as? View)?.apply { setBackgroundColor(Color.TRANSPARENT) }
        view?.viewTreeObserver?.addOnGlobalLayoutListener((object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed at once, so the expansion and callback are set up a
                // single time and not on every later layout.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                dialog
                    ?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?.let { bottomSheet ->

                        BottomSheetBehavior.from(bottomSheet).apply {
                            this.state = BottomSheetBehavior.STATE_EXPANDED
                            // A zero peek height gives the sheet no collapsed resting height.
                            peekHeight = 0
                            addBottomSheetCallback(object :
                                BottomSheetBehavior.BottomSheetCallback() {
                                override fun onStateChanged(bottomSheet: View, newState: Int) {
                                    // As soon as the sheet starts settling, for example after the
                                    // user releases a drag, the dialog is dismissed.
                                    if (BottomSheetBehavior.STATE_SETTLING == newState) {
                                        dismiss()
                                    }
                                }
                                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                                }
                            })
                        }
                    }
            }
        }))
    }

    /**
     * Shows the progress state on the child send button; does nothing if that button fragment is
     * not found.
     */
    override fun startLoading() {
        (childFragmentManager.findFragmentById(R.id.sendRequestButton) as? ActionButtonFragment)
            ?.apply { startLoading() }
    }

    override fun stopLoading() {
        (childFragmentManager.findFragmentById(R.id.sendRequestButton) as? ActionButtonFragment)
            ?.apply { stopLoading() }
    }

}
