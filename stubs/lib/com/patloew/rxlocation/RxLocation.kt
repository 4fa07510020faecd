/*
 * Stand-in for com.patloew.rxlocation.RxLocation (com.patloew.rxlocation:rxlocation). The served library
 * asks the fused location provider of the Google Play services app, which a Robolectric host lacks.
 * This one answers the same calls from the platform android.location.LocationManager, so a test can set
 * the location through Robolectric's shadow LocationManager. Only the calls util/LocationHelper.kt makes
 * are written.
 */
package com.patloew.rxlocation

import android.content.Context

class RxLocation(ctx: Context) {

    private val fusedLocation = FusedLocation(ctx.applicationContext)

    fun location(): FusedLocation = fusedLocation
}
