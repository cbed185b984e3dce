/*
 * Stores whether onboarding was shown; RealmHelper leaves id at 0.
 */
package com.pelvovel.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class OnBoardingOpenFirstTime : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var alreadyOpened: Boolean = false
}
