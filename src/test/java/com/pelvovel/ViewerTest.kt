package com.pelvovel

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pelvovel.network.response.File
import com.pelvovel.ui.Screens
import com.pelvovel.ui.global.media.VideoActivity
import com.pelvovel.ui.main.MainFragment
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ViewerTest : AppTest() {

    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    private var https: HttpsServer? = null

    @After
    fun restoreHttps() {
        https?.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier)
    }

    /** Serves the bytes over HTTPS on localhost with a key made now, trusted by HttpsURLConnection. */
    private fun serveOverHttps(bytes: ByteArray): String {
        val store = Files.createTempDirectory("tls").resolve("key.p12").toString()
        val keytool = java.io.File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store, "-storepass", "secret1", "-keypass", "secret1").inheritIO().start().waitFor()
        assertEquals(0, made)
        val keys = KeyStore.getInstance("PKCS12").apply { java.io.File(store).inputStream().use { load(it, "secret1".toCharArray()) } }
        val tls = SSLContext.getInstance("TLS")
        tls.init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret1".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers, null)
        https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/guide.pdf") { exchange ->
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier { host, _ -> host == "localhost" }
        return "https://localhost:${https!!.address.port}/guide.pdf"
    }

    @Test
    fun fileViewHandsTheFetchedFileToThePdfView() {
        val bytes = "%PDF-1.4 guide".toByteArray()
        val file = File().apply { name = "Guide"; fileUrl = serveOverHttps(bytes) }
        val main = mainActivity()
        main.replace(android.R.id.content, Screens.getFileExpandedScreen(file))
        idle()

        val pdf = main.findViewById<PDFView>(R.id.pdfView)
        idleUntil { pdf.loadedBytes != null }
        assertArrayEquals(bytes, pdf.loadedBytes)

        main.findViewById<View>(R.id.toolbarRightButton).performClick()
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                shadowOf(main).lastRequestedPermission.requestedPermissions)
        main.findViewById<View>(R.id.toolbarLeftButton).performClick()
        idle()
        assertTrue(main.screen is MainFragment)
    }

    @Test
    fun videoPlaysItsUrlCappedAt240pAndCloseStopsIt() {
        // A server that never answers keeps the player buffering until it is stopped.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val url = "http://127.0.0.1:${silent.localPort}/clip.mp4"
            val intent = Intent(app, VideoActivity::class.java).putExtra("VIDEO_URL", url)
            val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()

            val player = video.findViewById<PlayerView>(R.id.videoView).player!!
            assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
            assertEquals(426, player.trackSelectionParameters.maxVideoWidth)
            assertEquals(240, player.trackSelectionParameters.maxVideoHeight)
            assertTrue(player.playWhenReady)
            assertEquals(Player.STATE_BUFFERING, player.playbackState)

            video.findViewById<View>(R.id.close).performClick()
            assertEquals(Player.STATE_IDLE, player.playbackState)
            assertTrue(video.isFinishing)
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
        main.findViewById<View>(R.id.videoView).performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(file.fileUrl, video.getStringExtra("VIDEO_URL"))
    }
}
