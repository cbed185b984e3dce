/*
 * Realm-stored auth token read by Gson, with the User nested in it; SplashActivity reads the first
 * stored Token to choose between the sign-in and main flows.
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Token: RealmObject(){

    @SerializedName("token")
    var accessToken: String?  = null

    @SerializedName("token_type")
    var tokenType: String?  = null

    @PrimaryKey
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("user")
    var user: User?  = null
}
