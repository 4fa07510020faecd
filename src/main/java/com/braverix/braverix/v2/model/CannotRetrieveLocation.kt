/*
 * Error raised when location lookup fails, with a message from the caller and no cause.
 */
package com.braverix.braverix.v2.model

class CannotRetrieveLocation(errorMessage: Text) : BraverixException(null, errorMessage)
