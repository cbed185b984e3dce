/*
 * Realm-stored account type read from JSON by Gson, with id as primary key.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AccountType : RealmObject() {

    @SerializedName("name")
    var name: String? = null

    @PrimaryKey
    @SerializedName("id")
    var id: Int = 0
}
