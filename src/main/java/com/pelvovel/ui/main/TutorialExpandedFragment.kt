/*
 * Shows one tutorial's details from the `file` property. It sets the toolbar title and back arrow
 * on a dark background, loads the image from `fileUrl` with Glide, and fills the name and
 * description. A tap on the video area starts `VideoActivity` with that same `fileUrl` as the
 * "VIDEO_URL" extra.
 */
package com.pelvovel.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.R
import com.pelvovel.network.response.File
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.media.VideoActivity

class TutorialExpandedFragment: BaseFragment() {

    override val layoutRes: Int
        get() = R.layout.fragment_tutorial_expanded
    override val TAG: String
        get() = "TutorialExpandedFragment"

    companion object {
        fun newInstance() = TutorialExpandedFragment()
    }

    /**
     * Must be assigned before `onActivityCreated` runs, because it is read only there. If it is
     * null, both texts become empty and the video intent carries a null URL.
     */
    var file: File? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findToolbar()?.apply{
            showTitle("Tutorial Info", R.color.fill_white_background_FFFFFF, R.font.gotham_bold)
            showLeftButton(R.drawable.ic_left_arrow_white)
            requireView().findViewById<RelativeLayout>(R.id.mainToolbarContainer)?.setBackgroundColor(Color.parseColor("#0C0B0D"))
        }

        Glide
            .with(this)
            .load(file?.fileUrl)
            .into(requireView().findViewById<RoundedImageView>(R.id.image))

        requireView().findViewById<TextView>(R.id.tutorialTitle)?.text = file?.name ?: ""
        requireView().findViewById<TextView>(R.id.text)?.text = file?.description ?: ""
        // The URL is read when the tap happens, not when the listener is set, so a later change to
        // `file` reaches the video screen.
        requireView().findViewById<RelativeLayout>(R.id.videoView)?.setOnClickListener {
            val intent = Intent(activity, VideoActivity::class.java)
            startActivity(intent.putExtra("VIDEO_URL", file?.fileUrl))
        }
    }
}
