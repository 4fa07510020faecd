/*
 * Body for ChatService.postCorrection, carrying the corrected text for a message.
 */
package com.braverix.braverix.v2.logic.api

data class CorrectionRequest(val correction: String)
