/*
 * Holds one page of items with its page number and whether more pages follow.
 */
package com.braverix.braverix.v2.model.api

data class PagedList<T>(
        val list: List<T>,
        val page: Int,
        val hasMore: Boolean
)
