/*
 * Turns an updated chat group into a Completable that saves the group to Realm through
 * InviteUsersAction when subscribed; it fits flatMapCompletable.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

object SaveGroupCompletable : Function<ChatGroup, CompletableSource> {

    override fun apply(updatedGroup: ChatGroup): CompletableSource
            = Completable.fromAction(InviteUsersAction(updatedGroup))
}
