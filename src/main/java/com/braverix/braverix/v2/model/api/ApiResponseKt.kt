@file:JvmName("ApiResponseKt")

package com.braverix.braverix.v2.model.api

/**
 * Example: page 2 of 3 pages gives 3 < 3, so no more pages.
 */
fun <T> ApiPagedListResponse<T>.toPagedList(): PagedList<T> {
    return PagedList(
        data.records,
        data.page,
        // more pages remain when the next page index is still below the page count
        data.page + 1 < data.pages
    )
}
