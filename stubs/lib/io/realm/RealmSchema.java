// Stands in for Realm Java's io.realm.RealmSchema (the real library only runs on Android devices).
// A Realm's schema describes the model classes by simple name; a DynamicRealm's schema is the
// record a migration edits.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final boolean typed;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(boolean typed) {
        this.typed = typed;
    }

    /** The schema of the class, or null if there is none. */
    public RealmObjectSchema get(String className) {
        if (!typed) return classes.get(className);
        Class<?> modelClass = RealmStore.modelClass(className);
        if (modelClass == null) return null;
        java.lang.reflect.Field pk = RealmStore.primaryKey(modelClass);
        return new RealmObjectSchema(className, pk == null ? null : pk.getName());
    }

    public RealmObjectSchema create(String className) {
        if (typed) throw new UnsupportedOperationException("The schema of a typed Realm cannot be changed");
        if (classes.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema schema = new RealmObjectSchema(className, null);
        classes.put(className, schema);
        return schema;
    }
}
