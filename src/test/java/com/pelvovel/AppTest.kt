package com.pelvovel

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.StubServer
import com.google.gson.Gson
import com.pelvovel.helper.RealmHelper
import com.pelvovel.network.response.Token
import com.pelvovel.ui.main.MainActivity
import com.pelvovel.ui.global.appType
import com.pelvovel.ui.global.setUserToken
import com.pelvovel.ui.global.userToken
import java.net.URI
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import toothpick.Toothpick

/**
 * Runs the app under Robolectric against the stub server, started once on the port of the
 * server_path setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App
    val server: StubServer get() = Backend.server(app)

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(10)
        }
    }

    /** A user registered on the server only; the app stores nothing. */
    fun registeredUser(email: String = "ann${System.nanoTime()}@example.com", password: String = "secret1"): Token {
        val body = """{"full_name":"Ann Lee","email":"$email","password":"$password"}"""
        val request = Request.Builder()
                .url(app.getString(R.string.server_path) + "user/register")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Token::class.java) }
    }

    /** A user registered on the server whose token the app has stored, as after an earlier sign in. */
    fun signedInUser(email: String = "ann${System.nanoTime()}@example.com", password: String = "secret1"): Token {
        val token = registeredUser(email, password)
        RealmHelper.saveObject(token)
        setUserToken("${token.tokenType} ${token.accessToken}")
        return token
    }

    /** Runs the main looper's due tasks once. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity on its main screen, for a signed-in user. */
    fun mainActivity(): MainActivity {
        signedInUser()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The screen on top in MainActivity's content area. */
    val MainActivity.screen get() = supportFragmentManager.findFragmentById(android.R.id.content)

    @Before
    fun startServer() {
        server
    }

    @After
    fun resetApp() {
        Toothpick.reset()
        userToken = null
        appType = null
    }

    object Backend {
        private var started: StubServer? = null

        fun server(app: App): StubServer = started ?: StubServer(URI(app.getString(R.string.server_path)).port)
                .also { it.start(); started = it }
    }
}
