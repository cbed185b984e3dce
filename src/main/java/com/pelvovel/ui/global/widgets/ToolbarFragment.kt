/*
 * Configures a toolbar at run time; each setter looks up its view in the fragment's layout and
 * silently does nothing until that view exists, so screens call them only after the toolbar has
 * been created.
 */
package com.pelvovel.ui.global.widgets

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.pelvovel.R

/**
 * A toolbar that screens place in their layouts and find with BaseFragment.findToolbar. Its
 * buttons and title stay hidden until shown. The left button goes back unless told otherwise.
 */
class ToolbarFragment : Fragment(R.layout.widget_toolbar) {

    /**
     * The default back action pops the activity's fragment back stack, undoing the last
     * BaseActivity.replace that added an entry.
     */
    fun showLeftButton(@DrawableRes icon: Int, onClick: () -> Unit = { activity?.supportFragmentManager?.popBackStack() }) {
        showButton(R.id.toolbarLeftButton, icon, onClick)
    }

    fun showRightButton(@DrawableRes icon: Int, onClick: () -> Unit) {
        showButton(R.id.toolbarRightButton, icon, onClick)
    }

    fun showTitle(title: String, @ColorRes color: Int, @FontRes font: Int) {
        view?.findViewById<TextView>(R.id.toolbarTitle)?.apply {
            text = title
            setTextColor(ContextCompat.getColor(context, color))
            typeface = ResourcesCompat.getFont(context, font)
            visibility = View.VISIBLE
        }
    }

    private fun showButton(id: Int, @DrawableRes icon: Int, onClick: () -> Unit) {
        view?.findViewById<ImageView>(id)?.apply {
            setImageResource(icon)
            visibility = View.VISIBLE
            // A repeated call replaces the earlier listener, since a view keeps one click
            // listener.
            setOnClickListener { onClick() }
        }
    }
}
