/*
 * Converts event params and user ids into the forms the analytics services take. For a Bundle,
 * Numbers are stored as longs and all other values as strings; for Flurry, every value is
 * stringified. User ids are hashed to lower-case SHA-256 hex.
 */
package com.braverix.braverix.v2.logic.manager

import android.os.Bundle

import com.braverix.braverix.v2.model.api.User

import java.security.MessageDigest

internal fun Map<String, Any>.toBundle() = buildBundle()

internal fun Map<String, Any>.toStringValuesMap() = stringifyValues()

internal fun User.getUserIdHash() = hashUserId()

/**
 * The SHA-256 digest of the UTF-8 bytes, as lower-case hex.
 */
private fun String.sha256(): String {
    return MessageDigest.getInstance("SHA-256")
        .digest(this.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}

private fun User.hashUserId() = id.sha256()

private fun Map<String, Any>.buildBundle(): Bundle {
    val bundle = Bundle()
    for ((key, value) in this) {
        val valueAsNumber = value as? Number
        when {
            // toLong truncates, so 2.7 is stored as 2.
            valueAsNumber != null -> bundle.putLong(key, valueAsNumber.toLong())
            else -> bundle.putString(key, value.toString())
        }
    }
    return bundle
}

private fun Map<String, Any>.stringifyValues() = this.mapValues { (_, value) -> value.toString() }
