// Stand-in for Realm's RealmObject (the Realm library needs native code and can't be had here).
// Base class of the app's stored models; deleteFromRealm removes this stored object from the
// in-memory store kept by Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes this object, which must be one held by the store, inside a transaction. */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }
}
