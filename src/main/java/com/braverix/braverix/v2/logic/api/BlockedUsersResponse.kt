/*
 * Blocked-user entries, where the list may be null as well as empty.
 */
package com.braverix.braverix.v2.logic.api

data class BlockedUsersResponse (val blockedUsers: List<BlockedUserIdBox>?)
