/*
 * Declares the app's Retrofit endpoints for registration, login, content, contact, profile and
 * account deletion, each returning an RxJava Single that emits the decoded body once or an error.
 * Paths are relative to the Retrofit base URL.
 */
package com.pelvovel.network

import com.pelvovel.network.response.AccountType
import com.pelvovel.network.response.ContactUs
import com.pelvovel.network.response.ContentBase
import com.pelvovel.network.response.PhotoUrl
import com.pelvovel.network.response.Token
import com.pelvovel.network.response.User

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    @POST("user/register")
    fun register(@Body user: User) : Single<Token>

    @POST("user/login")
    fun login(@Body user: User) : Single<Token>

    /**
     * Retrofit URL-encodes path, so a slash inside it reaches the server as %2F.
     */
    @GET("content/{contentPath}")
    fun getContent(@Path("contentPath") path : String) : Single<ContentBase>

    @POST("contactus")
    fun contactUs(@Body contactUs: ContactUs) : Single<Any>

    /**
     * Takes no token parameter; of all these calls only deleteAccount passes Authorization
     * explicitly.
     */
    @GET("user/profile")
    fun getUserProfile() : Single<User>

    @GET("user/account/type")
    fun getUserAccountType() : Single<ArrayList<AccountType>>

    @POST("user/profile/update")
    fun updateUserProfile(@Body user: User) : Single<Any>

    /**
     * The caller builds the body, including its content type.
     */
    @POST("user/profile/photo")
    fun uploadUserPhoto(@Body file: RequestBody) : Single<PhotoUrl>

    /**
     * The token is taken when the call is made: the caller clears the session right after, before
     * the interceptor would read it.
     */
    @POST("user/delete-account")
    fun deleteAccount(@Header("Authorization") token: String?) : Single<Any>
}
