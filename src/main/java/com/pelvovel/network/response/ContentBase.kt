/*
 * Gson holder for content: tutorials and files both arrive as File lists, null when missing.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

open class ContentBase {

    @SerializedName("tutorials")
    var tutorialList: ArrayList<File>? = null

    @SerializedName("files")
    var fileList: ArrayList<File>? = null
}
