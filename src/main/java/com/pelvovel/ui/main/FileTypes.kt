package com.pelvovel.ui.main

import android.widget.TextView

/**
 * File types, as the server names them, that open in VideoActivity.
 */
val videoExtensions = listOf("mp4", "m4v", "mov", "3gp", "webm", "mkv")

/**
 * File types that open in FullScreenImageFragment.
 */
val imageExtensions = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

fun TextView.setTextViewDrawableColor(color: Int) {
    (compoundDrawables + compoundDrawablesRelative).filterNotNull().forEach { it.mutate().setTint(color) }
}
