/*
 * Verification result read from JSON, where user_id may be null and is_verified is stored as an
 * integer status.
 */
package com.braverix.braverix.v2.logic.api

import com.fasterxml.jackson.annotation.JsonProperty

data class VerificationStatus(@JsonProperty("user_id") val userId: String?,
                              @JsonProperty("is_verified")
                              val status: Int = 0)
