// Stand-in for Realm's RealmModel (the Realm library needs native code and can't be had here).
// Marker for classes the in-memory store in Realm can hold.
package io.realm;

public interface RealmModel {
}
