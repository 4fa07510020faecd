/*
 * Request body wrapping a list of strings under the users field.
 */
package com.braverix.braverix.v2.logic.api

data class UsersRequest(val users: List<String>)
