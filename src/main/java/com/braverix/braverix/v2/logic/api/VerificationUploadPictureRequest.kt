/*
 * Request body naming the file to attach as the verification picture.
 */
package com.braverix.braverix.v2.logic.api

data class VerificationUploadPictureRequest(val filename: String)
