package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

/**
 * One tutorial or file of a content list. fileType is the extension without its dot, e.g. "pdf".
 */
open class File {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("file_url")
    var fileUrl: String? = null

    @SerializedName("file_type")
    var fileType: String? = null

    @SerializedName("created_at")
    var createdAt: String? = null
}
