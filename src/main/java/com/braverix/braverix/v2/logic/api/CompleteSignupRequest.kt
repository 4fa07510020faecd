/*
 * Request body carrying the name, email and password for completing a sign-up.
 */
package com.braverix.braverix.v2.logic.api

data class CompleteSignupRequest(val name: String, val email: String, val password: String)
