/*
 * Gson wrapper for the "AccountType" JSON array; the list starts empty, not null.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName

open class BaseList {

    @SerializedName("AccountType")
    var accountTypeList: ArrayList<AccountType> = ArrayList()
}
