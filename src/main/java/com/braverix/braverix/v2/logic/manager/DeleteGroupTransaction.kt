/*
 * Realm transaction that runs whatever block was assigned; block must be set before execute.
 */
package com.braverix.braverix.v2.logic.manager

import io.realm.Realm

class DeleteGroupTransaction: Realm.Transaction {
    lateinit var block: (Realm) -> Unit
    override fun execute(realm: Realm) {
        block(realm)
    }
}
