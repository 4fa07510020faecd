/*
 * Request body whose paymentHash flag is a Boolean that defaults to true.
 */
package com.braverix.braverix.v2.logic.api

data class CompletePayRequest(val paymentHash: Boolean = true)
