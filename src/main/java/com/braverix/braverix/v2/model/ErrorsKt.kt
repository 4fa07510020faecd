/*
 * Shared generic error Text, the default message for BraverixException and ServiceError.
 */
@file:JvmName("ErrorsKt")

package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.R

val genericErrorText: Text = Text(R.string.error_generic)
