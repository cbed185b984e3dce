/*
 * Closing screen whose behaviour depends on isSentContactUs. When the flag is set, the title
 * becomes a thank-you, the subtitle is hidden, and Done pops the back stack. Otherwise Done opens
 * MainActivity and finishes the current activity.
 */
package com.pelvovel.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pelvovel.R
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.main.MainActivity

class RegistrationFinishedFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.fragment_registration_finished
    override val TAG: String = "RegistrationFinishedFragment"
    /**
     * Must be set before onActivityCreated, since the texts are changed only there. The click
     * handler reads it again on each click.
     */
    var isSentContactUs = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<CardView?>(R.id.doneButton)?.let { cardView ->
            cardView.setOnClickListener {
                if (isSentContactUs) {
                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    startActivity(Intent(activity, MainActivity::class.java))
                    // Finishing the host activity stops Back in MainActivity from returning here.
                    activity?.finish()
                }
            }
        }
        if (isSentContactUs) {
            requireView().findViewById<TextView?>(R.id.title)?.let { textView ->
                textView.text = "Thank you! We will get back shortly."
            }
            requireView().findViewById<TextView?>(R.id.subtitle)?.let { textView ->
                textView.visibility = View.GONE
            }
        }
    }

}
