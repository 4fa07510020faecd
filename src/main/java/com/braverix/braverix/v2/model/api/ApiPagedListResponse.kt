/*
 * Wraps a status flag and one page of records under data.
 */
package com.braverix.braverix.v2.model.api

data class ApiPagedListResponse<T>(
    val status: Boolean,
    val data: ApiPagedRecords<T>
)
