/*
 * Compresses a bitmap to JPEG, uploads it as a multipart form and returns the filename the server
 * gives back.
 */
package com.braverix.braverix.v2.logic.manager

import android.graphics.Bitmap
import com.braverix.braverix.v2.logic.api.UploadApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

class UploadManager(private val uploadApi: UploadApi) {

    fun uploadImage(image: Bitmap): Single<String> {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality is 90 on a 0–100 scale; the whole encoded image is held in memory as one byte
        // array.
        image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()

        // The part always goes under the form field "upload" with the same fixed filename.
        val body = MultipartBody.Part.createFormData("upload", "newFile.jpg",
            RequestBody.create(MediaType.parse("image/jpeg"), byteArray))

        // Compression above has already run on the caller's thread; only the upload runs on the IO
        // scheduler.
        return uploadApi.uploadImage(body)
                .map {
                    it.data.filename
                }
                .subscribeOn(Schedulers.io())
    }
}
