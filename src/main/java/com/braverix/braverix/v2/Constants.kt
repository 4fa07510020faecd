/*
 * Holds one shared timeout: five minutes, expressed as 300,000 milliseconds.
 */
package com.braverix.braverix.v2

import java.util.concurrent.TimeUnit

object Constants {

    val timeoutMillis = TimeUnit.MINUTES.toMillis(5)

}
