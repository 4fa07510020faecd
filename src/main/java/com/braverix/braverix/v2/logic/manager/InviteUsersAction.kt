/*
 * Writes the given chat group into the default Realm. It inserts the group or replaces the stored
 * copy with the same primary key. An open transaction on the thread is reused; otherwise the write
 * gets a transaction of its own.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import io.reactivex.functions.Action

class InviteUsersAction(private val group: ChatGroup) : Action {

    override fun run() {
        // Reuses an open transaction, because Realm does not allow a nested one to begin.
        if (getDefaultRealm().use { it.isInTransaction }) {
            getDefaultRealm().use { it.apply {
                copyToRealmOrUpdate(group)
            } }
        } else {
            getDefaultRealm().use { realm ->
                realm.executeTransaction {
                    it.copyToRealmOrUpdate(group)
                }
            }
        }
    }
}
