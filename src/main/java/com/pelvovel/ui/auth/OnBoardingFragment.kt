/*
 * Runs the onboarding screen: a looping background video, a three-page pager, a styled "Log In"
 * link and a sign-up card. onActivityCreated builds all of this once, then registers the fragment
 * as the pager's listener. onPageSelected swaps the title, subtitle and step-indicator colours for
 * each page. Both buttons hand their screen to replace on android.R.id.content.
 */
package com.pelvovel.ui.auth

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.pelvovel.R
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.ViewPagerAdapter

class OnBoardingFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    override val layoutRes: Int = R.layout.fragment_on_boarding
    override val TAG: String = "OnBoardingFragment"

    companion object {
        fun newInstance() = OnBoardingFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The raw resource is resolved by name at runtime. If it is absent, getIdentifier returns
        // 0 and the URI ends in "/0".
        val resId = resources.getIdentifier(
            "onboarding_video", "raw",
            activity?.packageName
        )
        // Each call looks the view up again. The safe calls make a missing view a silent no-op.
        requireView().findViewById<FixedSizeVideoView?>(R.id.videoView)
            ?.setVideoURI(Uri.parse("android.resource://" + this.activity?.packageName + "/" + resId))
        requireView().findViewById<FixedSizeVideoView?>(R.id.videoView)?.start()
        // Restarting on completion makes the video loop.
        requireView().findViewById<FixedSizeVideoView?>(R.id.videoView)?.setOnCompletionListener {
            requireView().findViewById<FixedSizeVideoView?>(R.id.videoView)?.start()
        }
        // Page index 0 to 2 holds the fragment built from number 1 to 3. The titles passed are
        // empty.
        requireView().findViewById<ViewPager?>(R.id.viewPager)?.let { pager ->
            val adapter = ViewPagerAdapter(childFragmentManager)
            adapter.addFragment(Screens.getOnBoardingStepFragment(1), "")
            adapter.addFragment(Screens.getOnBoardingStepFragment(2), "")
            adapter.addFragment(Screens.getOnBoardingStepFragment(3), "")
            pager.adapter = adapter
        }
        // The listener is what lets onPageSelected react to swipes.
        requireView().findViewById<ViewPager?>(R.id.viewPager)?.let { pager ->
            pager.addOnPageChangeListener(this)
        }
        // Both blocks append to this one builder, and the second depends on the first's length. If
        // the context is gone or the font fails to load, that block's text is skipped entirely.
        var stringBuilder = SpannableStringBuilder()
        context?.let { context ->
            ResourcesCompat.getFont(context, R.font.inter_medium)?.let { font ->
                val spans = arrayOf<Any>(
                    StyleSpan(font.style),
                    ForegroundColorSpan(Color.parseColor("#80838C"))
                )
                // The span covers only the text appended next. "Already have an account? " is 25
                // characters, so it spans 0 to 25.
                val start = stringBuilder.length
                stringBuilder.append("Already have an account? ")
                for (span in spans) {
                    // INCLUSIVE_EXCLUSIVE means text inserted at the start takes the span, while
                    // text added at the end does not. This keeps the grey from bleeding into "Log
                    // In".
                    stringBuilder.setSpan(
                        span, start,
                        stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        context?.let { context ->
            ResourcesCompat.getFont(context, R.font.inter_medium)?.let { font ->
                val spans = arrayOf<Any>(
                    StyleSpan(font.style),
                    UnderlineSpan(),
                    ForegroundColorSpan(Color.parseColor("#0A73FF"))
                )
                // After the first block, start is 25, so "Log In" spans 25 to 31. If the first
                // block was skipped, it spans 0 to 6.
                val start = stringBuilder.length
                stringBuilder.append("Log In")
                for (span in spans) {
                    stringBuilder.setSpan(
                        span, start,
                        stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        // The whole builder becomes the text, so the link styling covers only the "Log In" part.
        requireView().findViewById<TextView?>(R.id.signInButton)?.let { textView ->
            textView.text = stringBuilder
        }
        requireView().findViewById<TextView?>(R.id.signInButton)?.let { textView ->
            textView.setOnClickListener {
                // The entire text view is clickable, not only the "Log In" part.
                replace(android.R.id.content, Screens.getSignInScreen())
            }
        }
        requireView().findViewById<CardView?>(R.id.signUpButton)?.let { cardView ->
            cardView.setOnClickListener {
                replace(android.R.id.content, Screens.getRegistrationScreen())
            }
        }
        // Called by hand so the first page's texts and indicators are set without waiting for a
        // page change.
        onPageSelected(0)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Each position highlights its own indicator in opaque white and sets the other two to the
     * same white with a lower alpha byte. Positions outside 0 to 2 change nothing.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                requireView().findViewById<TextView?>(R.id.title)?.let { textView ->
                    textView.text = "Performance"
                }
                requireView().findViewById<TextView?>(R.id.subtitle)?.let { textView ->
                    textView.text =
                        "Sigma Q enables patients to overcome their muscle pain and regain control of their lives."
                }
                requireView().findViewById<CardView?>(R.id.step1Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step2Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step3Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
            }
            1 -> {
                requireView().findViewById<TextView?>(R.id.title)?.let { textView ->
                    textView.text = "Recovery"
                }
                requireView().findViewById<TextView?>(R.id.subtitle)?.let { textView ->
                    textView.text = "Sigma Q has been proven to reduce muscle recovery time by up to 50%."
                }
                requireView().findViewById<CardView?>(R.id.step1Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step2Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step3Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
            }
            2 -> {
                requireView().findViewById<TextView?>(R.id.title)?.let { textView ->
                    textView.text = "Neurotherapy"
                }
                requireView().findViewById<TextView?>(R.id.subtitle)?.let { textView ->
                    textView.text =
                        "Sigma Q is an all-natural, non-evasive therapy that amplifies the body’s healing process to treat the source of muscle pain without the use of drugs."
                }
                requireView().findViewById<CardView?>(R.id.step1Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step2Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#59FFFFFF"))
                }
                requireView().findViewById<CardView?>(R.id.step3Indicator)?.let { cardView ->
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }

}
