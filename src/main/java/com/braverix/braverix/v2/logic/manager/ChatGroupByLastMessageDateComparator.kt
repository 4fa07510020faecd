/*
 * Sorts chat groups newest first by the creation time of each group's last message.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatGroup
import java.util.Comparator

class ChatGroupByLastMessageDateComparator : Comparator<ChatGroup> {

    /**
     * Arguments are swapped to get descending order; compareValues ranks null lowest, so groups
     * with no last message or date go last.
     */
    override fun compare(o1: ChatGroup, o2: ChatGroup): Int =
        compareValues(
            o2.lastMessage?.createdAt,
            o1.lastMessage?.createdAt
        )
}
