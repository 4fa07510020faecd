/*
 * Exposes user and location lookups as RxJava Singles, each unwrapping the service's response
 * envelope and subscribing on the io scheduler. The worldwide lookup reuses the location list, and
 * the two user searches differ only in taking coordinates or a location id before converting the
 * response to a paged list.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.logic.api.UsersService
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.model.api.GeoPoint
import com.braverix.braverix.v2.model.api.PagedList
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.api.toPagedList

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UsersManager(private val usersService: UsersService) {
    fun retrieveLocations(): Single<List<CityLocation>> =
        usersService.retrieveLocations().map { it.data.records }
            .subscribeOn(Schedulers.io())

    /**
     * Emits null when no city has the worldwide type; because it reuses retrieveLocations, it also
     * runs on the io scheduler.
     */
    fun findWorldwideLocation(): Single<CityLocation?> =
        retrieveLocations().map { cities ->
            cities.find { it.type == CityLocation.TYPE_WORLDWIDE }
        }

    fun findUsersInLocation(location: GeoPoint, page: Int): Single<PagedList<User>> =
        usersService.findUsersInLocation(location.lat, location.lon, page)
            .map { it.toPagedList() }
            .subscribeOn(Schedulers.io())

    fun retrieveUser(id: String): Single<User> =
        usersService.retrieveUser(id).map { it.data }
            .subscribeOn(Schedulers.io())

    fun findUsersInLocation(locationId: String, page: Int): Single<PagedList<User>> =
        usersService.findUsersInLocation(locationId, page)
            .map { it.toPagedList() }
            .subscribeOn(Schedulers.io())
}
