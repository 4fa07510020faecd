// Stands in for Realm Java's io.realm.DynamicRealmObject (the real library only runs on Android
// devices): an object of a DynamicRealm, its fields read and written by name.
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject() {
    }

    private Object value(String fieldName) {
        if (!values.containsKey(fieldName)) throw new IllegalArgumentException("Field not found: " + fieldName);
        return values.get(fieldName);
    }

    public String getString(String fieldName) {
        return (String) value(fieldName);
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) value(fieldName);
    }

    public void setDate(String fieldName, Date value) {
        values.put(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }
}
