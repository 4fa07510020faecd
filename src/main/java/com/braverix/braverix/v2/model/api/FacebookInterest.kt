/*
 * Holds one liked interest, with created_time mapped by Jackson; it is serializable.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class FacebookInterest(
        val id: String,
        val name: String,
        @JsonProperty("created_time")
        val createdTime: String?) : Serializable
{
    // Printing shows only the name, leaving out id and time.
    override fun toString(): String = name
}
