// Stands in for the storage engine of Realm Java (the real library only runs on Android devices):
// one in-memory store per Realm file path, shared by every Realm instance of the process.
// Objects are kept per model class, keyed by their @PrimaryKey field (found by reflection).
// Writing deep-copies unmanaged objects in (linked objects and RealmList elements too); reading
// returns the stored (managed) objects themselves, so field writes on them change the store.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Set<Class<?>> MODEL_CLASSES = ConcurrentHashMap.newKeySet();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static synchronized RealmStore forPath(String path) {
        return STORES.computeIfAbsent(path, p -> new RealmStore());
    }

    /** Model classes seen so far (instantiated or queried); the schema is built from them. */
    static void register(Class<?> modelClass) {
        MODEL_CLASSES.add(modelClass);
    }

    static Class<?> modelClass(String simpleName) {
        for (Class<?> c : MODEL_CLASSES) {
            if (c.getSimpleName().equals(simpleName)) return c;
        }
        return null;
    }

    /** The stored fields of a model class: not static, not transient, not @Ignore. */
    static List<Field> fields(Class<?> modelClass) {
        return FIELDS.computeIfAbsent(modelClass, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field primaryKey(Class<?> modelClass) {
        for (Field f : fields(modelClass)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Field field(Class<?> modelClass, String name) {
        for (Field f : fields(modelClass)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in class " + modelClass.getSimpleName());
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> modelClass) {
        try {
            java.lang.reflect.Constructor<E> c = modelClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass.getName(), e);
        }
    }

    /**
     * The values a dotted field path ("lastMessage.user.id") reaches from obj. A null link gives
     * null; a RealmList inside the path gives one value per element.
     */
    static List<Object> valuesAt(Object obj, String path) {
        String[] names = path.split("\\.");
        List<Object> current = Collections.singletonList(obj);
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o == null ? null : o instanceof DynamicRealmObject
                        ? ((DynamicRealmObject) o).values.get(names[i]) : get(field(o.getClass(), names[i]), o);
                if (v instanceof RealmList && i < names.length - 1) next.addAll((RealmList<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    /** Equality of a stored value and a query value; numbers compare by value whatever their type. */
    static boolean sameValue(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    final ReentrantLock writeLock = new ReentrantLock();
    /** The thread whose write transaction is open, or null. */
    volatile Thread writer;
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new HashMap<>();
    // What the open transaction started from, for cancelTransaction.
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> savedTables;
    private Map<Object, Object[]> savedValues;
    private Map<RealmList<?>, List<?>> savedLists;

    private RealmStore() {
    }

    void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private LinkedHashMap<Object, RealmModel> table(Class<?> modelClass) {
        return tables.computeIfAbsent(modelClass, c -> new LinkedHashMap<>());
    }

    synchronized <E> List<E> all(Class<E> modelClass) {
        List<E> all = new ArrayList<>();
        for (RealmModel o : table(modelClass).values()) all.add(modelClass.cast(o));
        return all;
    }

    synchronized RealmModel find(Class<?> modelClass, Object primaryKey) {
        return table(modelClass).get(primaryKey);
    }

    boolean isManaged(Object obj) {
        return obj instanceof RealmObject && ((RealmObject) obj).realmStore == this;
    }

    private void manage(RealmModel obj, RealmStore store) {
        if (obj instanceof RealmObject) ((RealmObject) obj).realmStore = store;
    }

    /** Adds a new object of the class under the primary key value, as createObject does. */
    synchronized <E extends RealmModel> E create(Class<E> modelClass, Object primaryKeyValue) {
        Field pk = primaryKey(modelClass);
        if (pk == null) throw new IllegalArgumentException(modelClass.getSimpleName() + " has no primary key");
        if (table(modelClass).containsKey(primaryKeyValue)) {
            throw new IllegalArgumentException("An object of " + modelClass.getSimpleName()
                    + " with primary key '" + primaryKeyValue + "' already exists");
        }
        E obj = newInstance(modelClass);
        set(pk, obj, primaryKeyValue);
        table(modelClass).put(primaryKeyValue, obj);
        manage(obj, this);
        return obj;
    }

    /**
     * Stores obj, replacing the stored object with the same primary key field by field, and
     * returns the managed object. Linked objects and list elements are stored the same way.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E copyOrUpdate(E obj, Map<Object, Object> done) {
        if (isManaged(obj)) return obj;
        Object copied = done.get(obj);
        if (copied != null) return (E) copied;
        Class<E> modelClass = (Class<E>) obj.getClass();
        Field pk = primaryKey(modelClass);
        Object key = pk == null ? new Object() : get(pk, obj);
        E target = (E) table(modelClass).get(key);
        if (target == null) {
            target = newInstance(modelClass);
            table(modelClass).put(key, target);
            manage(target, this);
        }
        done.put(obj, target);
        for (Field f : fields(modelClass)) {
            set(f, target, copyIn(get(f, obj), done));
        }
        return target;
    }

    private Object copyIn(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) return copyOrUpdate((RealmModel) value, done);
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object e : (RealmList<?>) value) list.add(copyIn(e, done));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    /** A detached deep copy, as copyFromRealm gives. */
    @SuppressWarnings("unchecked")
    static Object copyOut(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            Object copied = done.get(value);
            if (copied != null) return copied;
            Object copy = newInstance(value.getClass());
            done.put(value, copy);
            for (Field f : fields(value.getClass())) {
                set(f, copy, copyOut(get(f, value), done));
            }
            return copy;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object e : (RealmList<?>) value) list.add(copyOut(e, done));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    /** Removes the objects; links to them become null and lists drop them. */
    synchronized void delete(Collection<?> objects) {
        Map<Object, Boolean> deleted = new IdentityHashMap<>();
        for (Object o : objects) {
            if (!isManaged(o)) continue;
            table(o.getClass()).values().removeIf(v -> v == o);
            manage((RealmModel) o, null);
            deleted.put(o, true);
        }
        if (deleted.isEmpty()) return;
        for (LinkedHashMap<Object, RealmModel> table : tables.values()) {
            for (RealmModel o : table.values()) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v != null && deleted.containsKey(v)) set(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(deleted::containsKey);
                }
            }
        }
    }

    synchronized void deleteAll() {
        for (LinkedHashMap<Object, RealmModel> table : tables.values()) {
            for (RealmModel o : table.values()) manage(o, null);
            table.clear();
        }
    }

    synchronized void begin() {
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        savedLists = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
            savedTables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            for (RealmModel o : e.getValue().values()) {
                List<Field> fields = fields(o.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fields.get(i), o);
                    if (values[i] instanceof RealmList) savedLists.put((RealmList<?>) values[i], new ArrayList<>((RealmList<?>) values[i]));
                }
                savedValues.put(o, values);
            }
        }
    }

    /**
     * Ends the write: an unmanaged object that was set on a managed object's field (or added to
     * its list) is stored, and the field then points to the stored one.
     */
    @SuppressWarnings("unchecked")
    synchronized void commit() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (LinkedHashMap<Object, RealmModel> table : new ArrayList<>(tables.values())) {
            for (RealmModel o : new ArrayList<>(table.values())) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v instanceof RealmModel && !isManaged(v)) set(f, o, copyOrUpdate((RealmModel) v, done));
                    else if (v instanceof RealmList) ((RealmList<Object>) v).replaceAll(e ->
                            e instanceof RealmModel && !isManaged(e) ? copyOrUpdate((RealmModel) e, done) : e);
                }
            }
        }
        savedTables = null;
        savedValues = null;
        savedLists = null;
    }

    /** Puts back what the transaction started from. */
    @SuppressWarnings("unchecked")
    synchronized void rollback() {
        for (LinkedHashMap<Object, RealmModel> table : tables.values()) {
            for (RealmModel o : table.values()) manage(o, null);
        }
        tables = savedTables;
        for (LinkedHashMap<Object, RealmModel> table : tables.values()) {
            for (RealmModel o : table.values()) {
                manage(o, this);
                List<Field> fields = fields(o.getClass());
                Object[] values = savedValues.get(o);
                for (int i = 0; i < values.length; i++) set(fields.get(i), o, values[i]);
            }
        }
        for (Map.Entry<RealmList<?>, List<?>> e : savedLists.entrySet()) {
            e.getKey().clear();
            ((RealmList<Object>) e.getKey()).addAll(e.getValue());
        }
        savedTables = null;
        savedValues = null;
        savedLists = null;
    }
}
