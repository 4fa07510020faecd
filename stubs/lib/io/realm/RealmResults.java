// Stands in for Realm Java's io.realm.RealmResults (the real library only runs on Android devices):
// the read-only list of objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** A new result sorted on the field (a dotted path allowed); null values come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> byField = Comparator.comparing(
                o -> (Comparable) RealmStore.valuesAt(o, fieldName).stream().findFirst().orElse(null),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return new RealmResults<>(realm, sorted);
    }

    /** Deletes every object of the result from the store; the result is then empty. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) return false;
        realm.delete(new ArrayList<>(objects));
        objects.clear();
        return true;
    }
}
