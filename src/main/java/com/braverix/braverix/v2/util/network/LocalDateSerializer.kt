/*
 * Jackson serializer that writes a LocalDate as a JSON string, with its format left entirely to
 * formatLocalDate.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.braverix.braverix.v2.util.formatLocalDate
import org.threeten.bp.LocalDate

class LocalDateSerializer : StdSerializer<LocalDate>(LocalDate::class.java) {

    override fun serialize(value: LocalDate, gen: JsonGenerator, provider: SerializerProvider?) {
        gen.writeString(value.formatLocalDate())
    }
}
