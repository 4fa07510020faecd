/*
 * BraverixException with no cause, so it shows the generic error text.
 */
package com.braverix.braverix.v2.model

class ImageLoadingFailedException : BraverixException()
