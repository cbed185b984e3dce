/*
 * Shows one remote image full screen in a zoomable PhotoView and adds toolbar buttons to share its
 * address or go back. The caller must set imageUrl before the view is built, because
 * onActivityCreated reads it once to start the Glide load, and the share button reads it on each
 * tap.
 */
package com.pelvovel.ui.main

import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.pelvovel.R
import com.pelvovel.ui.global.BaseFragment

class FullScreenImageFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragment_full_screen_image
    override val TAG: String = "FullScreenImageFragment"

    /**
     * A null or empty value skips the load and leaves the PhotoView blank.
     */
    var imageUrl: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<PhotoView>(R.id.photoPreview).apply {
            val options = RequestOptions()
            options.centerCrop()
            imageUrl?.let {
                if (it.isNotEmpty())
                    Glide.with(context)
                            .load(imageUrl)
                            .apply(options)
                            .into(this)
            }
        }

        findToolbar()?.run {

            showRightButton(R.drawable.download_icon) {
                // The chooser lists apps that accept ACTION_SEND with plain text, and the URL is
                // sent as that text even when it is null.
                startActivity(Intent.createChooser(shareLink(imageUrl), null))

            }

            showLeftButton(R.drawable.back_button_circle_grey) {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    internal fun shareLink(link: String? = null) = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, link)
        type = "text/plain"
    }
}
