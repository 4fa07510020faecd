/*
 * Holds one comment read by Jackson; JSON "_id" maps to id, and only id and userId are non-null.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date

data class ApiComment(
    @JsonProperty("_id") val id: String,
    val userId: String,
    val targetId: String?,
    val name: String?,
    val screenName: String?,
    val profilePic: String?,
    val date: Date?,
    val comment: String?
)
