/*
 * Round-trips the server's GeoJSON points through the app's GeoPoint deserializer and serializer.
 * On the wire the coordinates array holds longitude first, while the GeoPoint constructor here
 * takes latitude first. A coordinates array of nested arrays instead of numbers reads as null, not
 * as an exception.
 */
package com.braverix.braverix.v2.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braverix.braverix.v2.model.api.GeoPoint;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import org.junit.Test;

/** The server's GeoJSON points: longitude first on the wire, read back into lat / lon. */
public class GeoPointJsonTest {
    /**
     * Only the GeoPoint serializer and deserializer are registered, so no other mapper settings of
     * the app play a part.
     */
    private final ObjectMapper mapper = new ObjectMapper().registerModule(new SimpleModule()
            .addDeserializer(GeoPoint.class, new GeoPointDeserializer())
            .addSerializer(GeoPoint.class, new GeoPointSerializer()));

    @Test
    public void readsAndWritesLongitudeFirst() throws Exception {
        GeoPoint point = mapper.readValue("{\"type\":\"Point\",\"coordinates\":[2.35,48.85]}", GeoPoint.class);
        // For example [2.35,48.85] reads as latitude 48.85 and longitude 2.35, and writes back out
        // in the same order.
        assertEquals(new GeoPoint(48.85, 2.35), point);
        assertEquals("{\"type\":\"Point\",\"coordinates\":[2.35,48.85]}", mapper.writeValueAsString(point));
    }

    @Test
    public void nonNumericCoordinatesGiveNoPoint() throws Exception {
        assertNull(mapper.readValue("{\"type\":\"Point\",\"coordinates\":[[1],[2]]}", GeoPoint.class));
    }
}
