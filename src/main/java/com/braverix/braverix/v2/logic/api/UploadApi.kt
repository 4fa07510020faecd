/*
 * Retrofit endpoint that sends one image as a multipart POST to the upload path and emits the
 * wrapped PhotoUploadResponse once.
 */
package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiResponse

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadApi {

    @Multipart
    @POST("upload")
    fun uploadImage(
        @Part file: MultipartBody.Part
    ): Single<ApiResponse<PhotoUploadResponse>>
}
