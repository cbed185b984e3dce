/*
 * Shows the terms-of-service text screen from the layout given by layoutRes, and wires one button
 * labelled "Understand" that closes the fragment when tapped.
 */
package com.pelvovel.ui.auth

import com.pelvovel.R
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.widgets.ActionButtonFragment

class TermsServiceTextFragment : BaseFragment() {

    companion object {
        fun newInstance(): TermsServiceTextFragment {
            return TermsServiceTextFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_terms_service_text
    override val TAG: String = "TermsServiceTextFragment"

    override fun connectListener() {
        super.connectListener()

        // The safe call skips all styling and the click handler if findButton returns null, so a
        // missing button gets no handler attached.
        findButton(R.id.understandButton)?.apply {
            setText("Understand", R.color.text_white_ffffff)
            setBackgroundColor(R.color.secondary_teal_66E8CF )

            onClick {
                finishFragment()
            }
        }
    }
}
