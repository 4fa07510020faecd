/*
 * Wraps a page of interests and its paging; either part may be null.
 */
package com.braverix.braverix.v2.model.api

data class FbLikesBox(
        val data: List<FacebookInterest>?,
        val paging: FbPaging?)
