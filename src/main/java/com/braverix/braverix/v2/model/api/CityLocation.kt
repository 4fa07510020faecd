package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a simple location in most cases a city or worldwide field
 */
data class CityLocation(
        @JsonProperty("_id")
        val id: String,
        @JsonProperty("user_count") val peopleCount: Int = 0,
        val picture: String?,
        val type: String?,
        val name: String,
        val description: String?) {

    /**
     * Value of type that marks the worldwide entry rather than a city.
     */
    companion object {
        val TYPE_WORLDWIDE = "worldwide"
    }

}
