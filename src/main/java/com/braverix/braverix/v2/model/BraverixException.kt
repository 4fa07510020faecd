/*
 * Base throwable pairing an optional cause with a user-facing Text message.
 */
package com.braverix.braverix.v2.model

open class BraverixException(
    val originalError: Throwable? = null,
    val errorMessage: Text = genericErrorText
) : Throwable(originalError)
