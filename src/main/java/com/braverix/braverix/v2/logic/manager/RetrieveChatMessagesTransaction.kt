/*
 * Runs the action lambda as a Realm transaction; action must be set first.
 */
package com.braverix.braverix.v2.logic.manager

import io.realm.Realm

class RetrieveChatMessagesTransaction : Realm.Transaction {
    var action: ((Realm) -> Unit)? = null

    override fun execute(realm: Realm) {
        action!!(realm)
    }

}
