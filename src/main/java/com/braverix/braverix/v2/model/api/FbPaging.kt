/*
 * Holds a nullable next-page value for paged lists such as FbLikesBox.
 */
package com.braverix.braverix.v2.model.api

data class FbPaging(val next: String?)
