// Stands in for Realm Java's io.realm.Sort (the real library only runs on Android devices).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
