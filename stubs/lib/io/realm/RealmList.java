// Stands in for Realm Java's io.realm.RealmList (the real library only runs on Android devices):
// a list field of a model class. Storing an object copies its list, storing the elements that are
// model objects (see RealmStore).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
