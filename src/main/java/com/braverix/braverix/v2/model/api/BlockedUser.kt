/*
 * Wraps the User entry returned for one blocked account.
 */
package com.braverix.braverix.v2.model.api

data class BlockedUser(
    val user: User
)
