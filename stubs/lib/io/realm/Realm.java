// Stands in for Realm Java's io.realm.Realm (the real library only runs on Android devices): an
// instance opens the in-memory RealmStore of its configuration. As in Realm, a thread gets the same
// instance until it has closed it as often as it opened it, and writes happen inside one write
// transaction at a time (other threads wait); cancelling a transaction puts the data back.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the in-memory RealmStore of its configuration's path. getDefaultInstance gives each thread
 * one shared instance per path, counted by references and dropped from that thread's map when the
 * count reaches zero. Each write goes through beginTransaction, which takes the store's lock, then
 * commitTransaction or cancelTransaction, which release it.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The files directory Realm.init found; configurations put their file there. */
    static String filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    private final String path;
    private final RealmStore store;
    private int references;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        path = configuration.path;
        store = RealmStore.forPath(path);
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required");
        filesDir = context.getFilesDir().getAbsolutePath();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call Realm.init(Context) before calling this method");
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    /** Releases one reference; the last one closes the instance (and cancels an open write). */
    @Override
    public void close() {
        if (closed) return;
        if (--references > 0) return;
        if (isInTransaction()) cancelTransaction();
        closed = true;
        INSTANCES.get().remove(path, this);
    }

    /**
     * Unlike Realm, which throws when an instance is used from a thread other than the one that
     * opened it, this stub only checks that the instance is still open.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has been closed");
    }

    public boolean isInTransaction() {
        return !closed && store.writer == Thread.currentThread();
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction");
        store.writeLock.lock();
        store.writer = Thread.currentThread();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.checkInTransaction();
        try {
            store.commit();
        } finally {
            store.writer = null;
            store.writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        checkOpen();
        store.checkInTransaction();
        try {
            store.rollback();
        } finally {
            store.writer = null;
            store.writeLock.unlock();
        }
    }

    /** Runs the transaction in a write of its own: committed if it returns, cancelled if it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        RealmStore.register(clazz);
        return new RealmQuery<>(this, store.all(clazz));
    }

    public RealmSchema getSchema() {
        checkOpen();
        return new RealmSchema(true);
    }

    private void checkWrite() {
        checkOpen();
        store.checkInTransaction();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return store.create(clazz, primaryKeyValue);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key, so it cannot be updated");
        }
        return store.copyOrUpdate(object, new IdentityHashMap<>());
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.copyOrUpdate(object, done);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (!store.isManaged(realmObject)) throw new IllegalArgumentException("Only managed objects can be copied from Realm");
        @SuppressWarnings("unchecked")
        E copy = (E) RealmStore.copyOut(realmObject, new IdentityHashMap<>());
        return copy;
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E realmObject : realmObjects) {
            if (!store.isManaged(realmObject)) throw new IllegalArgumentException("Only managed objects can be copied from Realm");
            @SuppressWarnings("unchecked")
            E copy = (E) RealmStore.copyOut(realmObject, done);
            copies.add(copy);
        }
        return copies;
    }

    public void deleteAll() {
        checkWrite();
        store.deleteAll();
    }

    void delete(Collection<?> objects) {
        checkWrite();
        store.delete(objects);
    }
}
