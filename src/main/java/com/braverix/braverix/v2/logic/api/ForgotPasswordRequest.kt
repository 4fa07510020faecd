/*
 * Body for AuthService.forgotPassword, carrying only the account email address.
 */
package com.braverix.braverix.v2.logic.api

data class ForgotPasswordRequest(val email: String)
