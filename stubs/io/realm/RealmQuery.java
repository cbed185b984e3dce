// Stand-in for Realm's RealmQuery (the Realm library needs native code and can't be had here).
// Reads all stored objects of one class from the in-memory store kept by Realm.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** The first stored object of the class (in insertion order), or null if there is none. */
    public E findFirst() {
        List<E> rows = realm.rows(clazz);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A live, read-only view of all stored objects of the class. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz);
    }
}
