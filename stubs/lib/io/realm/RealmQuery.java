// Stands in for Realm Java's io.realm.RealmQuery (the real library only runs on Android devices):
// conditions over the objects of one class, all of which must hold. Field names may be dotted
// paths through linked objects ("user.id"); through a list, any element may match.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final List<E> objects;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueMatches) {
        boolean negate = negateNext;
        negateNext = false;
        conditions.add(o -> RealmStore.valuesAt(o, fieldName).stream().anyMatch(valueMatches) != negate);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, v -> {
            for (String value : values) {
                if (RealmStore.sameValue(v, value)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    /** Conditions are joined by "and" already. */
    public RealmQuery<E> and() {
        return this;
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E o : objects) {
            if (conditions.stream().allMatch(c -> c.test(o))) found.add(o);
        }
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        for (E o : objects) {
            if (conditions.stream().allMatch(c -> c.test(o))) return o;
        }
        return null;
    }
}
