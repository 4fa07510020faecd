/*
 * Jackson deserializer that parses a JSON string with the shared ISO_ZONED_DATE_TIME formatter and
 * converts the result to a java.util.Date through toDate.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.braverix.braverix.v2.util.toDate
import org.threeten.bp.ZonedDateTime
import java.io.IOException
import java.util.Date

class DateDeserializer : StdDeserializer<Date>(Date::class.java) {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext?): Date {
        val date = p.valueAsString
        // A string without an offset fails with DateTimeParseException.
        val zonedDateTime = ZonedDateTime.from(dateTimeFormatter.parse(date))
        return zonedDateTime.toDate()
    }
}
