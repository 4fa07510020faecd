/*
 * Wraps RxLocation to fetch the device location, and checks whether location settings and the
 * fine-location permission allow it. retrieveLocation first tries the last known fix and requests
 * a fresh one only when that fails. Neither location method checks permission itself;
 * hasLocationPermission and isLocationEnabled are the separate checks.
 */
package com.braverix.braverix.v2.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.provider.Settings
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.braverix.braverix.v2.IdmApplication
import com.patloew.rxlocation.RxLocation
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class LocationHelper(private val context: Context) {
    /**
     * An empty last location makes toSingle fail with NoSuchElementException. That error, like any
     * other, switches to one high-accuracy update, which fails if none arrives within 30 seconds.
     */
    @SuppressLint("MissingPermission")
    fun retrieveLocation(): Single<Location> =
            retrieveLastLocation()
                    .toSingle()
                    .onErrorResumeNext(Function<Throwable, SingleSource<out Location>> { _ ->
                        rxLocation
                                .location()
                                .updates(
                                        LocationRequest()
                                                .setNumUpdates(1)
                                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                                        30, TimeUnit.SECONDS
                                )
                                .timeout(30, TimeUnit.SECONDS)
                                .singleOrError()
                    })

    fun isLocationEnabled(): Boolean {
        // LOCATION_MODE is read only above KITKAT, so API 19 and lower use the allowed-providers
        // string. A missing mode counts as off.
        return if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) !=
                    Settings.Secure.LOCATION_MODE_OFF
        } else {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                    ?.isNotEmpty() ==
                    true
        }
    }

    /**
     * Before Marshmallow there are no runtime permissions, so this returns true without checking.
     */
    fun hasLocationPermission(): Boolean =
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private val rxLocation = RxLocation(IdmApplication.instance)

    @SuppressLint("MissingPermission")
    fun retrieveLastLocation(): Maybe<Location> = rxLocation.location().lastLocation()
}
