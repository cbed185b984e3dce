/*
 * A contact message, mapped by Gson to the user_name, email and message JSON keys.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

open class ContactUs {
    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("message")
    var message: String? = null
}
