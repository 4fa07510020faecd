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

val dateTimeFormatter = DateTimeFormatter.i
private val localDateFormatter: DateTimeFormatter = DateTimeFormatter.m
private val dateOnlyFormatter by lazy { DateTimeFormatter.a(FormatStyle.SHORT) }
private val timeOnlyFormatter by lazy { DateTimeFormatter.b(FormatStyle.SHORT) }

fun Date.formatDate() = dateOnlyFormatter.format(this.toLocalDateTime(ZoneId.systemDefault()))



/**
 * Formatted at midnight UTC so the printed day does not shift with the device zone.
 */
fun LocalDate.formatLocalDate() = localDateFormatter.format(this.atStartOfDay(utcZone))

@Suppress("UNUSED")
fun String.parseDate(): Date? = try {
    val date = dateTimeFormatter.parse(this)
    val zonedDate = ZonedDateTime.from(date)
    Date(zonedDate.toInstant().i())
} catch (ex: Throwable) {
    null
}

@Suppress("UNUSED")
fun ZonedDateTime.toDate(): Date = DateTimeUtils.toDate(this.toInstant())

fun Date.toLocalDateTime(zone: ZoneId): LocalDateTime = LocalDateTime.ofInstant(DateTimeUtils.toInstant(this), zone)

/**
 * Today shows the time only, yesterday the upper-cased localized "yesterday", older dates the
 * short date.
 */
fun Date.formatRelative(): String {
    val instanceTime = this.toLocalDateTime(ZoneId.systemDefault())
    // Both sides use the system default zone, so the day comparison is consistent.
    val currentTime = LocalDateTime.now()

    return when {
        instanceTime.toLocalDate() == currentTime.toLocalDate() -> timeOnlyFormatter.format(instanceTime)
        instanceTime.a(1L).toLocalDate() == currentTime.toLocalDate() -> appResources.getString(R.string.yesterday).toUpperCase()
        else -> dateOnlyFormatter.format(instanceTime)
    }
}

fun LocalDate.formatShortDate() = this.format(DateTimeFormatter.a(FormatStyle.SHORT))

@Suppress("DEPRECATION")
fun LocalDate.daysSinceToday() : Int {
    val now = ZonedDateTime.now(utcZone)
    val days = now.i() - this.k()
    // One less when this year's anniversary of the date has not been reached yet
    val upcomingYearDaysOffset = when {
        now.g() < this.i() -> 1
        now.g() == this.i() && now.f() < this.f() -> 1
        else -> 0
    }
    return days - upcomingYearDaysOffset
}

@Suppress("UNUSED")
fun Date.toInstant2() = Instant.b(this.time)
