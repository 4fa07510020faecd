/*
 * Lets a lambda serve as a Realm.Transaction; assign block first.
 */
package com.braverix.braverix.v2.logic.manager

import io.realm.Realm

class InTransactionBlock : Realm.Transaction {
    lateinit var block: (Realm) -> Unit

    override fun execute(realm: Realm) {
        block(realm)
    }

}
