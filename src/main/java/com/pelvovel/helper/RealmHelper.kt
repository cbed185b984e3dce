/*
 * Keeps one shared Realm for local storage, with generic save and delete helpers and single-record
 * reads and writes for the user, the onboarding flag and the app type. Writes join an open
 * transaction rather than nesting one, so the save methods below can call saveObject inside their
 * own transaction.
 */
package com.pelvovel.helper

import com.pelvovel.model.OnBoardingOpenFirstTime
import com.pelvovel.model.SelectedAppType
import com.pelvovel.network.response.User
import com.pelvovel.ui.global.setAppType

import io.realm.Realm
import io.realm.RealmObject

import java.util.ArrayList

object RealmHelper {

    /**
     * Obtained once at first use and shared by every method; when null, writes do nothing and
     * reads return their defaults.
     */
    var realm: Realm? = Realm.getDefaultInstance()

    fun <E : RealmObject> saveObject(obj: E) {
        // Realm rejects a transaction begun inside another, so when one is already open the object
        // is written directly.
        if (realm == null || !realm!!.isInTransaction) {
            realm?.executeTransaction { realm -> realm.insertOrUpdate(obj) }
        } else {
            realm!!.insertOrUpdate(obj)
        }
    }

    fun <E : RealmObject> saveObjects(objects: ArrayList<E>) {
        if (realm == null || !realm!!.isInTransaction) {
            realm?.executeTransaction { realm -> realm.insertOrUpdate(objects) }
        } else {
            realm!!.insertOrUpdate(objects)
        }
    }

    /**
     * Outside a transaction each object gets its own, so a failure part way leaves the earlier
     * deletes committed.
     */
    fun <E : RealmObject> remove(objects: ArrayList<E>) {
        objects.forEach { obj ->
            if (realm != null && realm!!.isInTransaction) {
                obj.deleteFromRealm()
            } else {
                realm?.executeTransaction {
                    obj.deleteFromRealm()
                }
            }
        }
    }

    fun getUserData(): User? {
        return realm?.where(User::class.java)?.findFirst()
    }

    fun onBoardingIsAlreadyOpened(): Boolean {
        val isOpened = realm?.where(OnBoardingOpenFirstTime::class.java)?.findFirst()
        return isOpened?.alreadyOpened ?: false
    }

    fun saveOnBoardingAlreadyOpened() {
        realm?.executeTransaction {
            if (!onBoardingIsAlreadyOpened()) {
                val isOpened = OnBoardingOpenFirstTime()
                isOpened.alreadyOpened = true
                saveObject(isOpened)
            }
        }
    }

    /**
     * Returns "WET" until a type has been saved.
     */
    fun getSelectedAppType(): String {
        val appType = realm?.where(SelectedAppType::class.java)?.findFirst()
        return appType?.appType ?: "WET"
    }

    /**
     * The id stays 0, so insertOrUpdate replaces the single stored row; setAppType runs only after
     * the commit.
     */
    fun saveSelectedAppType(type: String) {
        realm?.executeTransaction {
            val appType = SelectedAppType()
            appType.appType = type
            saveObject(appType)
        }
        setAppType(type)
    }
}
