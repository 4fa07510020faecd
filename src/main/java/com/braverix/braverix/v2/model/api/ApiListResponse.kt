/*
 * Wraps a status flag and an unpaged list of records under data.
 */
package com.braverix.braverix.v2.model.api

data class ApiListResponse<T>(
    val status: Boolean,
    val data: ApiRecords<List<T>>
)
