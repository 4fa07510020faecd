// Stands in for Realm Java's io.realm.DynamicRealm (the real library only runs on Android
// devices): the untyped view a RealmMigration works on. The in-memory store always starts empty
// at the current schema version, so there are no old objects and migrations are never run.
package io.realm;

import java.util.ArrayList;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema(false);

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** The objects of the class; none are ever held, see above. */
    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, new ArrayList<DynamicRealmObject>());
    }
}
