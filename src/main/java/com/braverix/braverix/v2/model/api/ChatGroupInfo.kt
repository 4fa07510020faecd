/*
 * Read-only view of a chat group, shared by ChatGroup and ChatGroupInfoFromUser.
 */
package com.braverix.braverix.v2.model.api

interface ChatGroupInfo {
    val id: String?
    val groupName: String?
    val groupPic: String?
    val otherUserId: String?
    val size: Int
}
