/*
 * Converts between java.util.Date, ThreeTen types and text. Dates show as short localized dates or
 * times in the device zone, LocalDates become ISO instants at UTC midnight, and ISO zoned strings
 * parse back to Date. The short formatters are built lazily, using the default locale at first
 * use.
 */
package com.braverix.braverix.v2.util

import com.braverix.braverix.v2.R

import java.util.Date

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

private val utcZone = ZoneId.ofOffset("UTC", ZoneOffset.UTC)

val dateTimeFormatter = DateTimeFormatter.ISO_ZONED_DATE_TIME
private val localDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT
private val dateOnlyFormatter by lazy { DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT) }
private val timeOnlyFormatter by lazy { DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT) }

fun Date.formatDate() = dateOnlyFormatter.format(this.toLocalDateTime(ZoneId.systemDefault()))



/**
 * The date is anchored at its start of day in UTC, so the output always ends in T00:00:00Z.
 */
fun LocalDate.formatLocalDate() = localDateFormatter.format(this.atStartOfDay(utcZone))

@Suppress("UNUSED")
fun String.parseDate(): Date? = try {
    val date = dateTimeFormatter.parse(this)
    val zonedDate = ZonedDateTime.from(date)
    Date(zonedDate.toInstant().toEpochMilli())
} catch (ex: Throwable) {
    null
}

@Suppress("UNUSED")
fun ZonedDateTime.toDate(): Date = DateTimeUtils.toDate(this.toInstant())

fun Date.toLocalDateTime(zone: ZoneId): LocalDateTime = LocalDateTime.ofInstant(DateTimeUtils.toInstant(this), zone)

fun Date.formatRelative(): String {
    val instanceTime = this.toLocalDateTime(ZoneId.systemDefault())
    val currentTime = LocalDateTime.now()

    // Both sides use the device zone; a date from the day before today shows as upper-cased
    // "yesterday", and older or later days show as a short date.
    return when {
        instanceTime.toLocalDate() == currentTime.toLocalDate() -> timeOnlyFormatter.format(instanceTime)
        instanceTime.plusDays(1L).toLocalDate() == currentTime.toLocalDate() -> appResources.getString(R.string.yesterday).toUpperCase()
        else -> dateOnlyFormatter.format(instanceTime)
    }
}

fun LocalDate.formatShortDate() = this.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))

@Suppress("DEPRECATION")
fun LocalDate.yearsUntilToday() : Int {
    val now = ZonedDateTime.now(utcZone)
    val years = now.year - this.year
    // One less when this year's anniversary of the date has not been reached yet
    val upcomingAnniversaryOffset = when {
        // Example: born month 6, day 15, and today is month 6, day 14, 34 years later, so the
        // result is 34 - 1 = 33.
        now.monthValue < this.monthValue -> 1
        now.monthValue == this.monthValue && now.dayOfMonth < this.dayOfMonth -> 1
        else -> 0
    }
    return years - upcomingAnniversaryOffset
}

@Suppress("UNUSED")
fun Date.toThreeTenInstant() = Instant.ofEpochMilli(this.time)
