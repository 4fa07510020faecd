/*
 * Jackson deserializer that parses a JSON string as an ISO zoned date-time and keeps only its
 * local date in the string's own offset, dropping the time.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class LocalDateDeserializer : StdDeserializer<LocalDate>(LocalDate::class.java) {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LocalDate {
        val date = p.valueAsString
        // No zone conversion happens, so a value just past midnight keeps that day.
        return ZonedDateTime.from(dateTimeFormatter.parse(date)).toLocalDate()
    }
}
