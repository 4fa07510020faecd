/*
 * Writes a GeoPoint as an object with type Point and a coordinates array, the same shape
 * GeoPointDeserializer reads.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.braverix.braverix.v2.model.api.GeoPoint

class GeoPointSerializer : StdSerializer<GeoPoint>(GeoPoint::class.java) {

    override fun serialize(value: GeoPoint, gen: JsonGenerator, provider: SerializerProvider?) {
        gen.run {
            writeStartObject()
            writeStringField("type", "Point")
            writeFieldName("coordinates")
            // Longitude comes first, so GeoPoint(lat 52.5, lon 13.4) becomes [13.4,52.5]; offset 0
            // and length 2 write both elements.
            val coordinates = value.run { doubleArrayOf(lon, lat) }
            writeArray(coordinates, 0, 2)
            writeEndObject()
        }
    }
}
