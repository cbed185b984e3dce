/*
 * A VideoView that measures itself from the loaded video's own pixel size, read from VideoView's
 * private player.
 */
package com.pelvovel.ui.auth

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

class FixedSizeVideoView : VideoView {
    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // VideoView keeps its player private, so it is read by reflection
            val field = VideoView::class.java.getDeclaredField("mMediaPlayer")
            field.isAccessible = true
            val mediaPlayer = field.get(this) as MediaPlayer
            // getDefaultSize keeps the video size only for an UNSPECIFIED spec. A 1920-wide video
            // under AT_MOST or EXACTLY 1080 measures 1080. Before the video is prepared, the sizes
            // read 0.
            this.setMeasuredDimension(
                getDefaultSize(mediaPlayer.videoWidth, widthMeasureSpec),
                getDefaultSize(mediaPlayer.videoHeight, heightMeasureSpec)
            )
        } catch (e: Exception) {
            // A missing field, or a null player failing the cast, lands here.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
