/*
 * Holds one user identifier string, the element type of BlockedUsersResponse lists.
 */
package com.braverix.braverix.v2.logic.api

data class BlockedUserIdBox (val user: String)
