/*
 * Shared formatters: zoned date-times are read with their offset, and instants are written in UTC.
 */
package com.braverix.braverix.v2.util.network

import org.threeten.bp.format.DateTimeFormatter

val dateTimeFormatter = DateTimeFormatter.ISO_ZONED_DATE_TIME
val dateFormatter = DateTimeFormatter.ISO_INSTANT
