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

    fun setText(text: String, @ColorRes color: Int) {
        view?.findViewById<TextView>(R.id.actionButtonText)?.apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, color))
        }
    }

    fun setBackgroundColor(@ColorRes color: Int) {
        view?.findViewById<CardView>(R.id.actionButtonCard)?.apply {
            setCardBackgroundColor(ContextCompat.getColor(context, color))
        }
    }

    fun setCornersRadius(radius: Float) {
        view?.findViewById<CardView>(R.id.actionButtonCard)?.radius = radius
    }

    fun onClick(action: () -> Unit) {
        view?.findViewById<CardView>(R.id.actionButtonCard)?.setOnClickListener { action() }
    }

    fun startLoading() = showLoading(true)

    fun stopLoading() = showLoading(false)

    private fun showLoading(isLoading: Boolean) {
        view?.findViewById<CardView>(R.id.actionButtonCard)?.isEnabled = !isLoading
        view?.findViewById<TextView>(R.id.actionButtonText)?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        view?.findViewById<ProgressBar>(R.id.actionButtonProgress)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
