/*
 * Declares the user-account HTTP endpoints as a Retrofit interface, with each method mapped to one
 * relative path under the client's base URL. Calls return RxJava Single or Completable values, so
 * a request runs only when a caller subscribes. Completable methods report only success or error
 * and read no response body. Request objects from this package are sent as request bodies.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.User
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface MyUserService
{
   // The userId argument is substituted into the {userId} path segment.
   @GET("user/{userId}")
   fun retrieveUser(@Path("userId") userId: String): Single<ApiResponse<User>>

   @DELETE("user/{userId}")
   fun deleteAccount(@Path("userId") userId: String): Completable

   @PUT("user/registertoken")
   fun registerPushToken(@Body body: RegisterPushTokenRequest): Completable

   @POST("user/complete-signup")
   fun completeSignup(@Body body: CompleteSignupRequest): Single<ApiResponse<User>>

   @POST("user/save-profile")
   fun saveProfile(@Body body: SaveProfileRequest): Single<ApiResponse<UpdatedProfileResponse>>

   @POST("user/save-languages")
   fun saveLanguages(@Body body: SaveLanguagesRequest): Single<ApiResponse<SavedLanguagesResponse>>

   @POST("user/save-location")
   fun saveLocation(@Body body: SaveLocationRequest): Single<ApiResponse<User>>

   // The photos map is sent as-is as the body, string keys to string values.
   @POST("user/save-photos")
   fun saveUploadedImage(@Body photos: Map<String, String>): Single<ApiResponse<SavedPhotosResponse>>

   @POST("user/save-virtual-location")
   fun saveVirtualLocation(@Body body: VirtualLocationRequest): Completable
}
