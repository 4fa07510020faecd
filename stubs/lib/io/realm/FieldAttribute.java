// Stands in for Realm Java's io.realm.FieldAttribute (the real library only runs on Android devices):
// attributes a migration gives a new field.
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
