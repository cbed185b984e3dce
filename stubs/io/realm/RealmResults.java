// Stand-in for Realm's RealmResults (the Realm library needs native code and can't be had here).
// A read-only List that always reflects the current rows of one class in the in-memory store kept
// by Realm. Iteration walks a snapshot, so rows may be deleted while iterating. Change listeners
// are called at the end of each transaction that touched the class.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    final Class<E> clazz;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    @Override
    public E get(int index) {
        return realm.rows(clazz).get(index);
    }

    @Override
    public int size() {
        return realm.rows(clazz).size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(realm.rows(clazz))).iterator();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.add(listener);
        realm.watch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.unwatch(this);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    void dropListeners() {
        listeners.clear();
    }
}
