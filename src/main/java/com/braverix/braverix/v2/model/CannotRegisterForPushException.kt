/*
 * Error raised when push registration fails, carrying an optional cause and a localized message.
 */
package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.R

class CannotRegisterForPushException(
        val exception: Exception? = null
) : BraverixException(exception, Text(R.string.error_push_could_not_register))
