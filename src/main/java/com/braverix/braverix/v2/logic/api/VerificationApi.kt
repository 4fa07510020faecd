/*
 * Retrofit declarations for user verification: fetch a generated integer, attach an uploaded
 * picture by its filename, poll the verification status and mark a payment complete.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface VerificationApi {

    @GET("user/generate-verification")
    fun generateVerification(): Single<ApiResponse<Int>>

    @PUT("user/verification-picture")
    fun attachVerificationPhoto(@Body request: VerificationUploadPictureRequest): Completable

    @GET("user/check-verification-status")
    fun checkVerificationStatus(): Single<ApiResponse<VerificationStatus>>

    /**
     * Kotlin callers may leave out the argument, and a default-constructed CompletePayRequest is
     * then sent as the PUT body.
     */
    @PUT("user/complete-apple-pay")
    fun completePayment(@Body request: CompletePayRequest = CompletePayRequest()): Completable
}
