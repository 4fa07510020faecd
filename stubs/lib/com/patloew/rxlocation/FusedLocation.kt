/*
 * Stand-in for com.patloew.rxlocation.FusedLocation (see RxLocation.kt): the location calls of
 * RxLocation, answered from the platform LocationManager instead of the Google Play services app.
 */
package com.patloew.rxlocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import io.reactivex.Maybe
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@SuppressLint("MissingPermission")
class FusedLocation internal constructor(private val context: Context) {

    private val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The newest last known location of the GPS and network providers, or empty when neither has
     * one. Without the location permission it fails with a SecurityException.
     */
    fun lastLocation(): Maybe<Location> = Maybe.create { emitter ->
        val manager = locationManager
        val newest = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { it in manager.allProviders }
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (newest != null) emitter.onSuccess(newest) else emitter.onComplete()
    }

    /**
     * Location updates for [request], delivered on the main looper: high accuracy listens to the GPS
     * and network providers, balanced and low power to the network provider, no power to the
     * passive provider. The request's interval and smallest displacement are passed on, and the
     * stream completes after its number of updates. [timeoutTime] bounds, in the served library,
     * the connection to Google Play services; the platform LocationManager needs no connection,
     * so it has nothing to bound here.
     */
    fun updates(request: LocationRequest, timeoutTime: Long, timeoutUnit: TimeUnit): Observable<Location> {
        val updates = Observable.create<Location> { emitter ->
            val manager = locationManager
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    emitter.onNext(location)
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }
            emitter.setCancellable { manager.removeUpdates(listener) }
            providersFor(request.priority)
                .filter { it in manager.allProviders }
                .forEach { provider ->
                    manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, Looper.getMainLooper())
                }
        }
        return if (request.numUpdates < Int.MAX_VALUE) updates.take(request.numUpdates.toLong()) else updates
    }

    private fun providersFor(priority: Int): List<String> = when (priority) {
        LocationRequest.PRIORITY_HIGH_ACCURACY -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        LocationRequest.PRIORITY_NO_POWER -> listOf(LocationManager.PASSIVE_PROVIDER)
        else -> listOf(LocationManager.NETWORK_PROVIDER)
    }
}
