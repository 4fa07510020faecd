/*
 * A Realm transaction that stores a User converted to ChatUser, inserting it or overwriting the
 * row with the same primary key.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatUser
import com.braverix.braverix.v2.model.api.User
import io.realm.Realm

class SaveUserTransaction(private val user: User) : Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.insertOrUpdate(ChatUser.fromUser(user))
    }
}
