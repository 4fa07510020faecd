/*
 * Retrofit declarations for user endpoints: active locations, one user's profile, paged user
 * searches, and the blocked-user list with block and unblock calls. Each call returns an Rx Single
 * or Completable, so no request is sent until that stream is subscribed.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiListResponse
import com.braverix.braverix.v2.model.api.ApiPagedListResponse
import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.BlockedUser
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.model.api.User

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UsersService {

    @GET("location/location_active")
    fun retrieveLocations(): Single<ApiListResponse<CityLocation>>

    @GET("user/{userId}")
    fun retrieveUser(@Path("userId") userId: String): Single<ApiResponse<User>>

    /**
     * This overload searches by coordinates: lat and lon go into the path, and page goes into the
     * query string to pick one page of results.
     */
    @GET("user/search/{lat}/{lon}")
    fun findUsersInLocation(
            @Path("lat") lat: Double,
            @Path("lon") lon: Double,
            @Query("page") page: Int
    ): Single<ApiPagedListResponse<User>>

    /**
     * This overload has the same name and paging but searches by a location id instead of
     * coordinates.
     */
    @GET("user/search_location/{locationId}")
    fun findUsersInLocation(
            @Path("locationId") locationId: String,
            @Query("page") page: Int
    ): Single<ApiPagedListResponse<User>>

    @GET("user/blocked-users")
    fun retrieveBlockedUsers(): Single<ApiListResponse<BlockedUser>>

    /**
     * Blocking reports only success or failure, while unblocking below emits a
     * BlockedUsersResponse body.
     */
    @POST("user/blocked-users/{userId}")
    fun blockUser(@Path("userId") userId: String): Completable

    @DELETE("user/blocked-users/{userId}")
    fun unblockUser(@Path("userId") userId: String): Single<ApiResponse<BlockedUsersResponse>>
}
