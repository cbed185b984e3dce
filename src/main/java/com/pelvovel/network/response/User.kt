/*
 * Realm-stored user profile read by Gson and keyed by id; it arrives nested inside Token under
 * "user".
 */
package com.pelvovel.network.response

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class User: RealmObject(){

    @PrimaryKey
    @SerializedName("id")
    var id: Int = 0

    /**
     * Nullable, so a missing account_type_id stays null rather than becoming zero.
     */
    @SerializedName("account_type_id")
    var accountTypeId: Int? = null

    @SerializedName("user_photo_url")
    var userPhotoUrl: String?  = null

    @SerializedName("email")
    var email: String?  = null

    @SerializedName("password")
    var password: String?  = null

    @SerializedName("full_name")
    var fullName: String?  = null

    @SerializedName("clinic_name")
    var clinicName: String?  = null

    @SerializedName("address")
    var address: String?  = null

    @SerializedName("phone_number")
    var phoneNumber: String?  = null
}
