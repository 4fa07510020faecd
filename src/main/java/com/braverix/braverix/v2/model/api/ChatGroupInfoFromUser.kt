/*
 * ChatGroupInfo that is not stored, with defaults of no id and two members.
 */
package com.braverix.braverix.v2.model.api

data class ChatGroupInfoFromUser(
    override val groupPic: String?,
    override val groupName: String?,
    override val otherUserId: String?,
    override val id: String? = null,
    override val size: Int = 2
) : ChatGroupInfo
