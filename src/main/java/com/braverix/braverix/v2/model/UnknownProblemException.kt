/*
 * Wraps a raw message string as Text, or uses the generic error text when it is null.
 */
package com.braverix.braverix.v2.model

class UnknownProblemException(original: Throwable? = null, messageStr: String? = null) :
    BraverixException(original, messageStr?.let { Text(it) } ?: genericErrorText)
