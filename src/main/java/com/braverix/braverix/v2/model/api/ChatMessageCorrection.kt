/*
 * Realm-stored correction, keyed by the id of the message it corrects, that holds the correcting
 * user and the corrected text.
 */
package com.braverix.braverix.v2.model.api

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("unused")
open class ChatMessageCorrection: RealmObject() {
    @PrimaryKey
    var messageId: String? = null

    var author: ChatUser? = null

    var content: String? = ""
}
