/*
 * Jackson serializer that converts a Date with toThreeTenInstant and writes it as an ISO_INSTANT
 * string, which is always in UTC with a trailing Z.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.braverix.braverix.v2.util.toThreeTenInstant
import java.util.Date

class DateSerializer : StdSerializer<Date>(Date::class.java) {

    override fun serialize(value: Date, gen: JsonGenerator, provider: SerializerProvider?) {
        gen.writeString(dateFormatter.format(value.toThreeTenInstant()))
    }
}
