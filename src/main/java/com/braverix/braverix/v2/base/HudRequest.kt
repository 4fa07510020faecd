/*
 * A single HUD request: show or hide, and whether a show waits.
 */
package com.braverix.braverix.v2.base

internal data class HudRequest(val show: Boolean,
                      val throttled: Boolean)
