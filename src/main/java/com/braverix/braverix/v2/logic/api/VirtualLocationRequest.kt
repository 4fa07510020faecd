/*
 * Request body carrying the city name for a virtual location.
 */
package com.braverix.braverix.v2.logic.api

data class VirtualLocationRequest(val city: String)
