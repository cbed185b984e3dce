/*
 * Feeds errors straight into ResponseHandler.onError and records which callback fires:
 * apiException with a Base, or noInternet. The anonymous handler appends to calls, so tests assert
 * on the order and count of callbacks. HTTP errors carry their status code into Base, and the
 * body's message only when that body is JSON.
 */
package com.pelvovel

import com.google.gson.JsonSyntaxException
import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.Base
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ResponseHandlerTest {

    /**
     * Both overrides append to this list. JUnit makes a fresh instance per test, so the list
     * starts empty each time.
     */
    private val calls = mutableListOf<Any>()
    private val handler = object : ResponseHandler<Any>() {
        override fun apiException(apiException: Base) {
            calls += apiException
        }

        override fun noInternet() {
            calls += "noInternet"
        }
    }

    @Test
    fun httpErrorsReachApiExceptionWithTheBodysMessageAndTheHttpCode() {
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"message":"The email has already been taken.","code":0}""")
        // The body's own code is 0, but it is the HTTP status, 422, that reaches Base.code.
        handler.onError(HttpException(Response.error<Any>(422, body)))
        val error = calls.single() as Base
        assertEquals("The email has already been taken.", error.message)
        assertEquals(422, error.code)
    }

    @Test
    fun httpErrorsWithAnEmptyOrUnreadableBodyReachApiExceptionWithTheHttpCode() {
        // Neither an empty body nor an HTML body parses, so message stays null while code is 502
        // both times.
        for (text in listOf("", "<html>Bad Gateway</html>")) {
            handler.onError(HttpException(Response.error<Any>(502, ResponseBody.create(MediaType.parse("text/html"), text))))
        }
        assertEquals(listOf(502, 502), calls.map { (it as Base).code })
        assertEquals(listOf(null, null), calls.map { (it as Base).message })
    }

    @Test
    fun connectionErrorsReachNoInternetAndOtherErrorsApiException() {
        // Timeouts, unknown hosts and refused connections all count as no internet. The JSON
        // syntax error is reported as a Base instead.
        handler.onError(SocketTimeoutException())
        handler.onError(UnknownHostException())
        handler.onError(ConnectException())
        handler.onError(JsonSyntaxException("Expected BEGIN_OBJECT"))
        assertEquals(listOf("noInternet", "noInternet", "noInternet"), calls.take(3))
        assertTrue(calls.drop(3).single() is Base)
    }
}
