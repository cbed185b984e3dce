package com.pelvovel.ui.global.widgets

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelvovel.R

/**
 * A button that screens place in their layouts and find with BaseFragment.findButton. While
 * loading it shows a spinner instead of its text and takes no clicks.
 */
class ActionButtonFragment : Fragment(R.layout.widget_action_button) {

    // The card is the root view, which takes the id of the <fragment> tag that places it.
    private val card: CardView? get() = view as? CardView

    fun setText(text: String, @ColorRes color: Int) {
        view?.findViewById<TextView>(R.id.actionButtonText)?.apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, color))
        }
    }

    fun setBackgroundColor(@ColorRes color: Int) {
        card?.apply {
            setCardBackgroundColor(ContextCompat.getColor(context, color))
        }
    }

    fun setCornersRadius(radius: Float) {
        card?.radius = radius
    }

    fun onClick(action: () -> Unit) {
        card?.setOnClickListener { action() }
    }

    fun startLoading() = showLoading(true)

    fun stopLoading() = showLoading(false)

    private fun showLoading(isLoading: Boolean) {
        card?.isEnabled = !isLoading
        view?.findViewById<TextView>(R.id.actionButtonText)?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        view?.findViewById<ProgressBar>(R.id.actionButtonProgress)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
