/*
 * Generic holder for the records value that responses nest under data.
 */
package com.braverix.braverix.v2.model.api

data class ApiRecords<T>(
    val records: T
)
