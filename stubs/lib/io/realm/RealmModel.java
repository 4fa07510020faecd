// Stands in for Realm Java's io.realm.RealmModel (the real library only runs on Android devices):
// the marker interface of every class Realm stores.
package io.realm;

public interface RealmModel {
}
