package com.braverix.braverix.v2.logic.manager

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import kotlin.reflect.KClass

/**
 * Caches each class's primary key name. A lookup that finds none is not stored, so it is retried
 * on the next call.
 */
private val realmPrimaryKeysMap by lazy { LinkedHashMap<KClass<out RealmModel>, String>() }

fun getDefaultRealm(): Realm {
    return Realm.getDefaultInstance()
}

/**
 * Each read opens a new reference to the default Realm, which the reader closes (e.g. with use).
 */
val realmInstance: Realm
    get() = getDefaultRealm()

/**
 * Finds the object whose primary key is [id]; null when there is none, or the class has no
 * primary key.
 */
inline fun <reified E : RealmModel> RealmQuery<E>.primaryKey(id: String): E? =
    E::class.getPrimaryKeyName()?.let { equalTo(it, id).findFirst() }

fun KClass<out RealmModel>.getPrimaryKeyName(): String? {
    var pkName = realmPrimaryKeysMap.get(this)
    if (pkName == null) {
        // A Realm instance is opened and closed only on a cache miss.
        pkName = getDefaultRealm().use {
            this.simpleName?.let { name -> it.schema.get(name)?.primaryKey }
        }
        if (pkName != null) {
            realmPrimaryKeysMap.put(this, pkName)
        }
    }

    return pkName
}
