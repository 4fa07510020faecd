/*
 * Declares Retrofit POST endpoints for authentication, each sending its request object as the
 * body. Login and both sign-up calls emit one ApiResponse wrapping a User, while the password
 * reset only signals completion or an error.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.User
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {

    @POST("auth/login")
    fun signIn(@Body body: LoginRequest): Single<ApiResponse<User>>

    @POST("auth/forgot/email")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Completable

    @POST("auth/signup-facebook-oauth")
    fun signUpFacebookUser(@Body body: SignUpFacebookUserRequest): Single<ApiResponse<User>>

    @POST("auth/first-signup")
    fun firstSignUp(@Body body: FirstSignUpRequest): Single<ApiResponse<User>>

}
