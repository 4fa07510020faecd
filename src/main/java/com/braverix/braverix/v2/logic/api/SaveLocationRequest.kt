/*
 * Request body that carries lat and lng as strings, not numbers.
 */
package com.braverix.braverix.v2.logic.api

data class SaveLocationRequest(
    val lat: String,
    val lng: String
)
