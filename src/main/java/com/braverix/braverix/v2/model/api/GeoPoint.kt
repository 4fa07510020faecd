package com.braverix.braverix.v2.model.api

/**
 * Representation of a geographical point using decimal coordinates system
 */
data class GeoPoint(
        val lat: Double,
        val lon: Double)
