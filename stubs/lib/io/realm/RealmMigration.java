// Stands in for Realm Java's io.realm.RealmMigration (the real library only runs on Android devices).
// The in-memory stand-in always starts empty at the configured schema version, so no migration runs.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
