package com.pelvovel

import com.pelvovel.network.ResponseHandler
import com.pelvovel.network.response.Base
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ResponseHandlerTest {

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
        handler.onError(HttpException(Response.error<Any>(422, body)))
        val error = calls.single() as Base
        assertEquals("The email has already been taken.", error.message)
        assertEquals(422, error.code)
    }

    @Test
    fun onlyTimeoutsAndUnknownHostsReachNoInternet() {
        handler.onError(SocketTimeoutException())
        handler.onError(UnknownHostException())
        handler.onError(IOException())
        assertEquals(listOf("noInternet", "noInternet"), calls)
    }
}
