/*
 * Email and password credentials sent as the AuthService.signIn request body.
 */
package com.braverix.braverix.v2.logic.api

data class LoginRequest(val email: String, val password: String)
