/*
 * Lets the user supply a verification photo from the camera or the photo library, decodes it into
 * a bitmap and passes it to the view model for upload. It also shows a finger guide image chosen
 * by the value the view model publishes. The upload button opens a source dialog, which starts
 * either a camera capture into a temp file or a gallery chooser. onActivityResult then routes the
 * result by request code to a handler that decodes the image. photoUri is state shared between
 * launching the camera and handling its result, so it must be set before the capture starts.
 */
package com.braverix.braverix.v2.viewController.verification

import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.DialogHelper

import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class VerificationPhotoUploadActivity: BaseViewModelActivity(R.layout.activity_photo_upload) {

    /**
     * Request code for the gallery chooser; it must differ from cameraRequestCode (990), or
     * onActivityResult cannot tell the two results apart.
     */
    private var galleryRequestCode = 980
    /**
     * The file the camera writes into. The result intent of a capture made with EXTRA_OUTPUT is
     * not used, so handleCameraResult reads the image back through this URI. It is kept in the
     * saved state, since the activity may be recreated while the camera app is in front.
     */
    private var photoUri: Uri? = null

    override val viewModel by viewModel<VerificationPhotoUploadViewModel>()
    private val analyticsManager by inject<AnalyticsManager>()

    /**
     * A null intent or a null URI returns silently with no dialog. An image that cannot be
     * decoded, or any exception while opening or decoding it, shows the generic error dialog.
     */
    private fun handleGalleryResult(data: Intent?) {

        if (data != null){
            try
            {
                val uri = data.data
                if (uri != null) {
                    var inputStream: InputStream? = null
                    try
                    {
                        inputStream = contentResolver.openInputStream(uri)
                        // decodeStream returns null when the bytes are not a decodable image,
                        // which leads to the error branch below.
                        val photo = BitmapFactory.decodeStream(inputStream)

                        if (photo != null)
                            viewModel.uploadPhoto(photo)
                        else {
                            val dialogHelper = DialogHelper()
                            dialogHelper.showDialog(this, getString(R.string.error), getString(R.string.error_generic), getString(R.string.ok))
                            Timber.w("Unable to retrieve user verification photo from device; no bitmap found")
                        }
                    } finally {
                        // Runs whether decoding succeeded or threw. A failure to close is only
                        // logged, so it never replaces the decode outcome.
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close()
                            } catch (e: Exception)
                            {
                                Timber.w(e, "Unable to close device retrieval photo input stream")
                            }

                        }
                    }
                }
            } catch (e: Exception)
            {
                val dialogHelper = DialogHelper()
                dialogHelper.showDialog(this, getString(R.string.error), getString(R.string.error_generic), getString(R.string.ok))
                Timber.e(e, "Unable to retrieve user verification photo from device")
            }
        }
    }

    /**
     * Values 1, 2 and 3 each load their own drawable. Any other value keeps whatever the view
     * already showed, yet the view is still made visible.
     */
    private fun displayFingerGuide(fingerCount: Int) {
        val imageView: ImageView = findViewById(R.id.center)
        when (fingerCount) {
            1 -> {
                Glide.with(this).load(R.drawable.one_finger).into(imageView)
            }
            2 -> {
                Glide.with(this).load(R.drawable.two_finger).into(imageView)
            }
            3 -> {
                Glide.with(this).load(R.drawable.three_finger).into(imageView)
            } else -> {
                //do nothing
            }
        }

        imageView.visibility = View.VISIBLE
    }

    private fun startCamera() {
        // Cleared first, so a launch that fails before a new URI is assigned leaves no stale URI
        // from an earlier capture.
        photoUri = null
        launchCameraApp()
    }

    fun showPhotoSourceDialog() {

        val options = arrayOf<CharSequence>(getString(R.string.photo_camera),getString(R.string.photo_library), getString(R.string.cancel))
        val builder = AlertDialog.Builder(this)
        // The tapped item is identified by comparing its label text, so the three option strings
        // must stay distinct.
        builder.setItems(options, { dialog, item ->
            if (options[item] == getString(R.string.photo_camera))
            {
                startCamera()
            } else if (options[item] == getString(R.string.photo_library))
            {
                openGallery()
            } else if (options[item] == getString(R.string.cancel))
            {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // CATEGORY_OPENABLE limits results to items that contentResolver.openInputStream can open,
        // which handleGalleryResult relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), galleryRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker or capture, are ignored
        // entirely.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == galleryRequestCode) {
                handleGalleryResult(data)
            } else if (requestCode == cameraRequestCode) {
                handleCameraResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoUri = savedInstanceState?.getParcelable(photoUriKey)

        setupButtons()

        viewModel.resultLiveData.observe(this, Observer {
            // Null values are skipped, so the guide image appears only after the requirement has
            // arrived.
            if (it != null) {
                displayFingerGuide(it)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(photoUriKey, photoUri)
    }

    override fun onStart() {
        super.onStart()
        // Tracked in onStart, so a screen view is recorded each time the activity becomes visible
        // again, including on return from the camera or gallery.
        analyticsManager.trackActivityScreenView(this,AnalyticsScreens.verificationPhotoUploadScreen)
    }

    protected fun setupButtons() {
        val btnUpload = findViewById<Button>(R.id.btnUpload)
        btnUpload.setOnClickListener{ showPhotoSourceDialog() }

        val buttonBack = findViewById<TextView>(R.id.buttonBack)
        buttonBack.setOnClickListener { finish() }
    }

    //region Camera related

    private fun launchCameraApp() {

        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // When no app can handle the capture intent, nothing happens and no message is shown.
            if (intent.resolveActivity(packageManager) != null) {

                // Goes in the app's external pictures directory. createTempFile adds a random part
                // between the timestamped prefix and ".jpg", which keeps names unique within the
                // same second.
                val photoFile = File.createTempFile("userverification_"
                        +SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())+"_",".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                if (photoFile != null) {
                    // A content URI is needed so the camera app can write into this app's file.
                    // The authority must match the FileProvider declared for the app.
                    photoUri = FileProvider.getUriForFile(this, "com.exampcom.braverix.braverix.v2.fileprovider", photoFile)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, cameraRequestCode)
                }
            }
        } catch (e: Exception) {
            // Failures such as temp file creation are only logged; the user sees no dialog.
            Timber.e(e, "Unable to laucnch camera app")
        }
    }

    private fun handleCameraResult() {

        try {
            // With no stored URI, for example after a failed launch, the result is dropped
            // silently.
            if (photoUri != null) {
                var inputStream: InputStream? = null
                try
                {
                    inputStream = contentResolver.openInputStream(photoUri!!)
                    val photo = BitmapFactory.decodeStream(inputStream)

                    if (photo != null)
                        viewModel.uploadPhoto(photo)
                    else {
                        val dialogHelper = DialogHelper()
                        dialogHelper.showDialog(this, getString(R.string.error), getString(R.string.error_generic), getString(R.string.ok))
                        Timber.w("Unable to capture user verification photo from camera; no bitmap found")
                    }
                } finally {
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close()
                        } catch (e: Exception)
                        {
                            Timber.tag(this::class.java.name).w(e, "Unable to close camera photo input stream")
                        }

                    }
                }
            }
        } catch (e: Exception)
        {
            val dialogHelper = DialogHelper()
            dialogHelper.showDialog(this, getString(R.string.error), getString(R.string.error_generic), getString(R.string.ok))
            Timber.e(e, "Unable to capture user verification photo from camera")
        }
    }

    companion object {
        /**
         * Kept distinct from the gallery code 980 so onActivityResult can route camera results.
         */
        private var cameraRequestCode = 990
        private const val photoUriKey = "photoUri"
    }

    //endregion
}
