/*
 * Carries a token error read from JSON whose KEY, CODE and STATUS fields may each be absent.
 */
package com.braverix.braverix.v2.model.api

import com.fasterxml.jackson.annotation.JsonProperty

data class TokenError(
        @JsonProperty("KEY") val key: String?,
        @JsonProperty("CODE") val code: String?,
        @JsonProperty("STATUS") val status: String?
)
