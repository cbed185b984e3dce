/*
 * Declares the view callbacks and presenter calls for a user's profile, photo upload, account
 * types and account deletion. Each view callback has an empty default, so a view overrides only
 * what it needs.
 */
package com.pelvovel.ui.global.mvp.user

import com.pelvovel.network.response.AccountType
import com.pelvovel.network.response.PhotoUrl
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.mvp.BaseView
import java.io.File
import java.util.ArrayList

interface UserContract {
    interface View : BaseView {
        fun userProfileLoaded(){}
        fun userProfileUpdated(){}
        fun userPhotoUploaded(photoUrl: PhotoUrl){}
        fun userAccountTypeLoaded(accountTypes: ArrayList<AccountType>) {}
    }

    interface Presenter {
        fun getUserProfile()
        fun updateUserProfile(user: User)
        fun uploadUserPhoto(file: File)
        fun getUserAccountType()
        fun deleteAccount()
    }

}
