// Stand-in for Realm's RealmChangeListener (the Realm library needs native code and can't be had
// here). Called with the live results after a transaction changed their class.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
