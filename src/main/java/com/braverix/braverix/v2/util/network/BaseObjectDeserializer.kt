/*
 * Base for Jackson deserializers that work on a parsed tree: the current value is read into a
 * TreeNode with the parser's codec and handed, with that ObjectMapper, to deserializeNode.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import java.io.IOException

abstract class BaseObjectDeserializer<T>(clazz: Class<T>) : StdDeserializer<T>(clazz) {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): T? {

        p?.let {
            val mapper = it.codec as? ObjectMapper
            val root: TreeNode? = it.readValueAsTree()

            // A null parser, a codec that is not an ObjectMapper, or no tree each yield null
            // instead of an error.
            if (root != null && mapper != null) {
                return deserializeNode(mapper, root)
            }
        }
        return null
    }

    protected abstract fun deserializeNode(mapper: ObjectMapper, root: TreeNode): T?
}
