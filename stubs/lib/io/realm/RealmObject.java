// Stands in for Realm Java's io.realm.RealmObject (the real library only runs on Android devices):
// the base class of the stored model classes. An object is managed while it is held by a store.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore realmStore;

    public RealmObject() {
        RealmStore.register(getClass());
    }

    /** Removes this managed object from its store; links to it become null. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed");
        }
        store.checkInTransaction();
        store.delete(java.util.Collections.singletonList(this));
    }
}
