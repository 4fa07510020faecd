/*
 * Request body carrying the text content of a single outgoing message.
 */
package com.braverix.braverix.v2.logic.api

data class SendMessageRequest(val content: String)
