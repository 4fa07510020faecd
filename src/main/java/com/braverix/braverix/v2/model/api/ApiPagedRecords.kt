/*
 * Holds one page's records plus its page number and the total page count.
 */
package com.braverix.braverix.v2.model.api

data class ApiPagedRecords<T>(
    val records: List<T>,
    val page: Int,
    val pages: Int
)
