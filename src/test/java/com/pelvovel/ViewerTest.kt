/*
 * Exercises the media screens: the file viewer fetching a PDF from a local HttpServer,
 * VideoActivity playing through ExoPlayer, and the tutorial detail screen. A server is created on
 * demand and stopped after each test, and port 0 gives every run a free port. The video test
 * points the player at a bound socket that is never served, so its state and track limits can be
 * read while it waits, before close.
 */
package com.pelvovel

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pelvovel.network.response.File
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.media.VideoActivity
import com.pelvovel.ui.main.MainFragment
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ViewerTest : AppTest() {

    /**
     * Stays null unless a test serves a file; the After hook stops it with no delay.
     */
    private var http: HttpServer? = null

    @After
    fun stopHttp() {
        http?.stop(0)
    }

    /** Serves the bytes over plain HTTP on localhost. */
    private fun serveOverHttp(bytes: ByteArray): String {
        // Port 0 lets the OS choose a free port, which is read back from address to build the URL.
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/guide.pdf") { exchange ->
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        return "http://localhost:${http!!.address.port}/guide.pdf"
    }

    @Test
    fun fileViewHandsTheFetchedFileToThePdfView() {
        // The bytes only need to start with a PDF header; the check is that the view receives
        // exactly what was served.
        val bytes = "%PDF-1.4 guide".toByteArray()
        val file = File().apply { name = "Guide"; fileUrl = serveOverHttp(bytes) }
        val main = mainActivity()
        main.replace(android.R.id.content, Screens.getFileExpandedScreen(file))
        idle()

        val pdf = main.findViewById<PDFView>(R.id.pdfView)
        // loadedBytes stays null until the fetched file has reached the view.
        idleUntil { pdf.loadedBytes != null }
        assertArrayEquals(bytes, pdf.loadedBytes)

        main.findViewById<View>(R.id.toolbarRightButton).performClick()
        // The first tap only requests both storage permissions.
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                shadowOf(main).lastRequestedPermission.requestedPermissions)
        // From Android 11 write access is always refused; read access is enough to download.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.toolbarRightButton).performClick()
        // Once read is granted, the second tap starts the download and shows the toast.
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast())
        main.findViewById<View>(R.id.toolbarLeftButton).performClick()
        idle()
        // The left toolbar button closes the viewer and returns to MainFragment.
        assertTrue(main.screen is MainFragment)
    }

    @Test
    fun videoPlaysItsUrlCappedAt240pAndCloseStopsIt() {
        // A server that never answers keeps the player buffering until it is stopped.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val url = "http://127.0.0.1:${silent.localPort}/clip.mp4"
            val intent = Intent(app, VideoActivity::class.java).putExtra("VIDEO_URL", url)
            val controller = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
            val video = controller.get()

            val player = video.findViewById<PlayerView>(R.id.videoView).player!!
            assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
            // Track selection is capped at 426 by 240.
            assertEquals(426, player.trackSelectionParameters.maxVideoWidth)
            assertEquals(240, player.trackSelectionParameters.maxVideoHeight)
            assertTrue(player.playWhenReady)
            assertEquals(Player.STATE_BUFFERING, player.playbackState)

            video.findViewById<View>(R.id.close).performClick()
            // Close stops the player, leaving it IDLE, and finishes the activity.
            assertEquals(Player.STATE_IDLE, player.playbackState)
            assertTrue(video.isFinishing)
            // Released as the screen is destroyed: the player's playback thread ends.
            controller.pause().stop().destroy()
            val playback = (player as ExoPlayer).playbackLooper.thread
            // Waits up to five seconds for the playback thread to end.
            playback.join(5_000)
            assertFalse(playback.isAlive)
        }
    }

    @Test
    fun tutorialShowsItsFileAndOpensItsVideo() {
        val file = File().apply {
            name = "Quick Start Video"; description = "A tour of the controls."
            fileUrl = "https://content.example/files/quick-start-video.mp4"; fileType = "mp4"
        }
        val main = mainActivity()
        main.replace(android.R.id.content, Screens.getTutorialExpandedScreen(file))
        idle()

        assertEquals("Quick Start Video", main.findViewById<TextView>(R.id.tutorialTitle).text.toString())
        assertEquals("A tour of the controls.", main.findViewById<TextView>(R.id.text).text.toString())
        // Tapping the video area starts VideoActivity with the file's URL in VIDEO_URL.
        main.findViewById<View>(R.id.videoView).performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(file.fileUrl, video.getStringExtra("VIDEO_URL"))
    }
}
