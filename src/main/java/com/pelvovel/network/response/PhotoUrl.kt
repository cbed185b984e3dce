/*
 * Gson holder for a response that carries only the user's photo URL.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

open class PhotoUrl {

    @SerializedName("user_photo_url")
    var userPhotoUrl: String?  = null
}
