/*
 * BraverixException whose message is always the connection-problem string; its cause is optional.
 */
package com.braverix.braverix.v2.model

import com.braverix.braverix.v2.R

open class NetworkProblemException(ex: Throwable? = null) :
    BraverixException(ex, Text(R.string.error_connection_problem))
