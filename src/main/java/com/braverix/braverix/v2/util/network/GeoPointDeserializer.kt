/*
 * Reads a point whose coordinates array holds longitude first, then latitude, into GeoPoint(lat,
 * lon). For example, [13.4, 52.5] gives lat 52.5 and lon 13.4.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.model.api.GeoPoint

class GeoPointDeserializer : BaseObjectDeserializer<GeoPoint>(GeoPoint::class.java) {

    override fun deserializeNode(mapper: ObjectMapper, root: TreeNode): GeoPoint? {
        // A non-numeric entry reads as 0.0.
        root.get("coordinates").get(1).toDouble()?.let { lat ->
            root.get("coordinates").get(0).toDouble()?.let { lon ->
                return GeoPoint(lat, lon)
            }
        }
        return null
    }
}
