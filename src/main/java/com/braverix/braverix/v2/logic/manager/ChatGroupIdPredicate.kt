/*
 * Reactive predicate that passes a list of chat groups only when some group in it has the given
 * id.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import io.reactivex.functions.Predicate

class ChatGroupIdPredicate(private val groupId: String) : Predicate<List<ChatGroup>> {

    /**
     * An empty list never passes.
     */
    override fun test(groups: List<ChatGroup>): Boolean =
        groups.any { it.id == groupId }
}
