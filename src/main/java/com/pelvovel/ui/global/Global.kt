package com.pelvovel.ui.global

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import java.util.UUID

/**
 * The session: the selected application type ("WET" or "DRY"), its colour, and the Authorization
 * header value "<token_type> <token>" that every request carries.
 */
var appType: String? = null
@ColorRes
var appTypeColor: Int? = null
var userToken: String? = null

@JvmName("changeAppType")
fun setAppType(type: String?) {
    appType = type
}

@JvmName("changeAppTypeColor")
fun setAppTypeColor(@ColorRes color: Int?) {
    appTypeColor = color
}

@JvmName("changeUserToken")
fun setUserToken(token: String?) {
    userToken = token
}

/**
 * This many dp in pixels.
 */
fun Int.getDp(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * The style flags (bold, italic) of a font resource; NORMAL when it can't be loaded.
 */
fun getFontStyle(context: Context, @FontRes font: Int): Int =
        ResourcesCompat.getFont(context, font)?.style ?: Typeface.NORMAL

fun showToast(context: Context?, text: String) {
    context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
}

fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

/**
 * A scope name of its own for each screen object.
 */
fun objectScopeName(obj: Any): String = "${obj.javaClass.name}_${UUID.randomUUID()}"
