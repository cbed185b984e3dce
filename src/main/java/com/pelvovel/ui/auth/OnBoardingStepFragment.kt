/*
 * Shows one onboarding step picture, chosen in connectListener from position. position must be set
 * to 1, 2 or 3 before connectListener runs. Any other value, including the default -1, leaves the
 * layout's own image.
 */
package com.pelvovel.ui.auth

import com.makeramen.roundedimageview.RoundedImageView
import com.pelvovel.R
import com.pelvovel.ui.global.BaseFragment

class OnBoardingStepFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.fragment_on_boarding_step
    override val TAG: String = "OnBoardingStepFragment"
    /**
     * -1 means no step assigned. It maps to no image.
     */
    internal var position = -1

    companion object {
        fun newInstance() = OnBoardingStepFragment()
    }

    /**
     * The base class's work runs first, and the image is set after it.
     */
    override fun connectListener() {
        super.connectListener()
        when (position) {
            1 -> {
                requireView().findViewById<RoundedImageView?>(R.id.stepImage)?.let { image ->
                    image.setImageResource(R.drawable.on_boarding_step_1_image)
                }
            }
            2 -> {
                requireView().findViewById<RoundedImageView?>(R.id.stepImage)?.let { image ->
                    image.setImageResource(R.drawable.on_boarding_step_2_image)
                }
            }
            3 -> {
                requireView().findViewById<RoundedImageView?>(R.id.stepImage)?.let { image ->
                    image.setImageResource(R.drawable.on_boarding_step_3_image)
                }
            }
        }
    }

}
