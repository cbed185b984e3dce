/*
 * Stores the chosen app type; RealmHelper leaves id at 0, keeping one row.
 */
package com.pelvovel.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SelectedAppType : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var appType: String? = null
}
