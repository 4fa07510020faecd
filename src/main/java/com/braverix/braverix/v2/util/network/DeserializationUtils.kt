/*
 * Returns the asDouble value of a ValueNode and null otherwise; value nodes that are not numeric
 * give 0.0, not null.
 */
package com.braverix.braverix.v2.util.network

import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.node.ValueNode

fun TreeNode.toDouble(): Double? {
    val value = this as? ValueNode
    //noinspection SimplifiableIfStatement
    return if (value != null) {
        value.asDouble()
    } else {
        null
    }
}
