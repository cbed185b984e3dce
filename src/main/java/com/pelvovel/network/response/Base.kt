package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

/**
 * An error body from the server. ResponseHandler puts the HTTP status into code.
 */
open class Base {
    @SerializedName("code")
    var code: Int? = null

    @SerializedName("message")
    val message: String? = null
}
