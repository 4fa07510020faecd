package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Callers read data directly; the wrapping container stays private.
 */
data class ApiResponse<T>(
    val status: Boolean,
    @JsonProperty("data")
    private val _data: ApiRecords<T>
) {
    // Unwraps the records container sent under "data"
    val data get() = _data.records
}
