/*
 * Plays one video full-screen from the "VIDEO_URL" intent extra, using an ExoPlayer built in
 * onCreate whose track selection is capped at 426x240. The player is built and configured,
 * attached to the PlayerView, given its media item, prepared and then played. onPause pauses it
 * and onDestroy releases it, while the close button stops playback and finishes the activity.
 */
package com.pelvovel.ui.global.media

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView
import com.pelvovel.R
import com.pelvovel.ui.global.BaseActivity

class VideoActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_video

    private lateinit var player: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close)?.setOnClickListener {
            // The listener is registered before the player exists but only runs on a click, after
            // onCreate has assigned it.
            player.stop()
            finish()
        }

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val videoUrl = intent?.getStringExtra("VIDEO_URL") ?: ""

        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(videoUrl))

        player = ExoPlayer.Builder(this).build()

        val trackSelectionParameters = player.trackSelectionParameters;

        // Caps selected video tracks at 426x240 and fixes the viewport at that size without
        // allowing for rotation, so higher-resolution renditions are passed over.
        player.trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .setMaxVideoSize(426, 240)
                .setViewportSize(426, 240, false)
                .build();

        findViewById<PlayerView>(R.id.videoView)?.player = player

        player.addMediaItem(mediaItem)

        player.prepare()

        player.play()
    }

    override fun onPause() {
        super.onPause()

        // Nothing here resumes playback on return, so the video stays paused.
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees the player's resources, after which it cannot be used again.
        player.release()
    }

}
