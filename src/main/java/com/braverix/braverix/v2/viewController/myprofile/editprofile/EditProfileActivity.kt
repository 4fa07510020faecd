/*
 * Lets the user edit their profile: name, display name, about text, birthday and six photo slots.
 * The view model pushes the user, birthday, button label and a saved event through LiveData
 * observed in onCreate, and the activity redraws the fields from them. A photo tap records the
 * slot in selectedPhotoIndex and the chosen source in pendingPermissionAction. The camera or
 * gallery result then comes back through onActivityResult, and the bitmap is uploaded for that
 * slot. Saving first checks for missing fields and only calls saveProfile when none are reported.
 * The saved event then finishes the activity with a result code.
 */
package com.braverix.braverix.v2.viewController.myprofile.editprofile

import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import com.android.volley.toolbox.NetworkImageView
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.DialogHelper
import com.braverix.braverix.v2.util.PermissionHelper
import com.braverix.braverix.v2.util.formatShortDate
import com.braverix.braverix.v2.util.getTextOrNull
import com.braverix.braverix.v2.viewController.myprofile.you.YouFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class EditProfileActivity : BaseViewModelActivity(R.layout.activity_edit_profile) {
    companion object {
        private val TAG: String? = EditProfileActivity::class.java.canonicalName
        /**
         * The two request codes let onActivityResult tell a gallery pick from a camera capture.
         */
        private var REQUEST_PICK_IMAGE = 980
        private var REQUEST_IMAGE_CAPTURE = 990
    }

    override val viewModel: EditProfileViewModel by viewModel()

    private val analyticsManager: AnalyticsManager by inject()

    /**
     * Slot number taken from the tapped view's tag. It is set before the picker opens and read
     * when the result arrives, so it must survive until then.
     */
    private var selectedPhotoIndex: Int = 0
    /**
     * Holds the label of the chosen dialog item, camera or library. This lets a later permission
     * grant reopen the same source.
     */
    private var pendingPermissionAction: String? = null

    /**
     * Runs on every user emission. Slot 1 prefers photo1 and falls back to profilePic when photo1
     * is null.
     */
    private fun populateFields(user: User) {
        fieldName.setText(user.name)

        fieldDisplayName.setText(user.screenName)

        fieldAbout.setText(user.aboutMe)

        val profilePic = user.photo1 ?: user.profilePic
        showPhoto(profilePic, "1")

        showPhoto(user.photo2, "2")
        showPhoto(user.photo3, "3")
        showPhoto(user.photo4, "4")
        showPhoto(user.photo5, "5")
        showPhoto(user.photo6, "6")

        val personalInfoComplete = user.personalInfoComplete
        // One flag drives the two warning indicators, the instruction text and the red or plain
        // instruction background, so they always agree.
        val indicatorVisibility = if (personalInfoComplete) View.GONE else View.VISIBLE
        missingProfileIndicator.visibility = indicatorVisibility
        missingProfileIndicator2.visibility = indicatorVisibility

        val backgroundRes = if (personalInfoComplete) R.drawable.background_rectangle_transp else R.drawable.background_rectangle_transp_red
        uploadPictureInstructionContainer.background = ContextCompat.getDrawable(this, backgroundRes)

        uploadPictureInstructionText.visibility = indicatorVisibility
    }

    /**
     * Finds the four views of a slot by building resource names from id. For example, id "3"
     * resolves photo3, photoDelete3, photoPlaceholder3 and photoAdd3, so the layout must define
     * all four names for each slot.
     */
    private fun showPhoto(photoUrl: String?, id: String) {
        val networkImageView = findViewById<NetworkImageView>(resources.getIdentifier("photo$id", "id", packageName))
        val photoDelete = findViewById<ImageView>(resources.getIdentifier("photoDelete$id", "id", packageName))
        val photoPlaceholder = findViewById<ImageView>(resources.getIdentifier("photoPlaceholder$id", "id", packageName))
        val photoAdd = findViewById<ImageView>(resources.getIdentifier("photoAdd$id", "id", packageName))

        // A null or blank URL counts as an empty slot: the placeholder and add button show and the
        // image and delete button hide. Otherwise the reverse holds.
        if(photoUrl == null || photoUrl.isBlank()){
            networkImageView.visibility = View.GONE
            photoDelete.visibility = View.GONE
            photoPlaceholder.visibility = View.VISIBLE
            photoAdd.visibility = View.VISIBLE
        } else {
            // The default image shows while Volley loads the URL through the shared imageLoader.
            networkImageView.setDefaultImageResId(R.drawable.placeholder_hi)
            networkImageView.setImageUrl(photoUrl, IdmApplication.instance.imageLoader)
            networkImageView.visibility = View.VISIBLE
            photoDelete.visibility = View.VISIBLE
            photoPlaceholder.visibility = View.GONE
            photoAdd.visibility = View.GONE
        }
    }

    private fun showBirthday(date: LocalDate?) {
        // A null date yields null text, which is how clearing the birthdate empties the field.
        fieldBirthday.setText(date?.formatShortDate())
    }

    private fun saveCapturedBitmap(data: Intent) {
        // The camera returns its thumbnail in the "data" extra. The non-null assertion throws if
        // the result has no extras.
        val bitmap = data.extras!!.get("data") as Bitmap

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)

        // The file name is the current time in milliseconds, so each capture gets its own name.
        val destination = File(Environment.getExternalStorageDirectory(), System.currentTimeMillis().toString() + ".jpg")
        try {
            destination.createNewFile()
            val fo = FileOutputStream(destination)
            fo.write(bytes.toByteArray())
            fo.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The upload uses the in-memory bitmap no matter how the file step above turned out.
        viewModel.uploadProfilePic(bitmap, selectedPhotoIndex)
    }

    private fun loadGalleryBitmap(data: Intent?) {
        // Returns early on a missing intent or URI, so onActivityResult need not check data for
        // gallery picks.
        val selectedImageUri = data?.data ?: return

        var bitmap: Bitmap? = null
        try {
            // Any failure while decoding, even running out of memory on a large image, leaves
            // bitmap null, so nothing is uploaded and the generic error is shown.
            bitmap = MediaStore.Images.Media.getBitmap(applicationContext.contentResolver, selectedImageUri)
        } catch (e: Throwable) {
            DialogHelper().showDialog(this, getString(R.string.error), getString(R.string.error_generic), getString(R.string.ok))
        }

        if (bitmap != null) {
            viewModel.uploadProfilePic(bitmap, selectedPhotoIndex)
        }
    }

    private fun finishWithResult() {
        this.setResult(YouFragment.RESULT_EDIT_PROFILE)
        this.finish()
    }

    private fun enableClipToOutline() {
        // Clipping views to their outline needs API 21 or later. Older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photo1.clipToOutline = true
            photo2.clipToOutline = true
            photo3.clipToOutline = true
            photo4.clipToOutline = true
            photo5.clipToOutline = true
            photo6.clipToOutline = true
        }
    }

    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(takePictureIntent,
                REQUEST_IMAGE_CAPTURE)
    }

    private fun openGallery() {

        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        startActivityForResult(Intent.createChooser(intent, "Select File"),
                REQUEST_PICK_IMAGE)
    }

    /**
     * The view's tag must hold an integer string, because toInt throws on anything else.
     */
    fun addImageProfile(view: View) {
        selectedPhotoIndex = view.tag.toString().toInt()

        val items = arrayOf<CharSequence>(getString(R.string.photo_camera), getString(R.string.photo_library), getString(R.string.cancel))

        val builder = AlertDialog.Builder(this)
        builder.setItems(items) { dialog, item ->
            val permission = PermissionHelper.checkStoragePermission(this)

            if (items[item] == getString(R.string.photo_camera)) {
                setPendingPermissionAction(items[item] as String)                      //La imagen se pide porque
                if (permission)
                    openCamera()
            } else if(items[item] == getString(R.string.photo_library)) {    //el permiso para guardar en el Storage puede no estar otorgado antes abrir la cámara
                setPendingPermissionAction(items[item] as String)
                if (permission)
                    openGallery()
            } else if (items[item] == getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    fun setPendingPermissionAction(action: String?){
        pendingPermissionAction = action
    }

    fun buttonBack(view: View) {
        finish()
    }

    fun buttonClearBirthdate(view: View) {
        // Setting the LiveData to null makes the birthday observer clear the field.
        viewModel.dateOfBirthLiveData.value = null
    }

    fun buttonComingSoon(view: View) {
        DialogHelper().showDialog(this, null, getString(R.string.feature_coming_soon), getString(R.string.ok))
    }

    /**
     * Opens on the stored birthday, or on today if none is set.
     */
    fun buttonDatePicker(view: View) {
        val date = viewModel.dateOfBirthLiveData.value ?: LocalDate.now()
        // DatePickerDialog months run from 0 to 11, while LocalDate months run from 1 to 12. A
        // March date (value 3) opens the picker at 2, and picking index 2 stores month 3.
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, newYear, newMonth, newDay ->
            viewModel.dateOfBirthLiveData.value = LocalDate.of(newYear, newMonth + 1, newDay)
        }, date.year, date.month.value - 1, date.dayOfMonth)

        val datePicker = datePickerDialog.datePicker
        // The allowed range runs from 120 years ago up to the current moment, so a future birthday
        // can't be chosen.
        datePicker.minDate = ZonedDateTime.now().minusYears(120.toLong()).toInstant().toEpochMilli()
        datePicker.maxDate = Instant.now().toEpochMilli()

        datePickerDialog.show()
    }

    fun buttonSave(view: View) {
        // Missing fields arrive as string resource ids and are numbered and joined with blank
        // lines, for example "1) Name" and then "2) Display name". An empty list makes takeIf
        // yield null, and the elvis branch then saves.
        viewModel.getMissingFields(fieldName.getTextOrNull(), fieldDisplayName.getTextOrNull())
                .takeIf { it.any() }?.mapIndexed { i: Int, field: Int -> ("${i + 1}) ${getString(field)}") }
                ?.reduce { acc: String, tabbedField: String -> "$acc\n\n$tabbedField" }
                ?.let {
                    DialogHelper().showDialog(this, getString(R.string.error), getString(R.string.edit_profile_validation_error, it), getString(R.string.ok))
                }
                ?: viewModel.saveProfile(fieldName.getTextOrNull(), fieldDisplayName.getTextOrNull(), fieldAbout.getTextOrNull())
    }

    fun deleteImageProfile(view: View){
        // Uses toIntOrNull, so a non-numeric tag returns silently instead of throwing. The delete
        // only runs after the user confirms.
        val photoIndex = view.tag.toString().toIntOrNull() ?: return

        showConfirmation(Text(R.string.photo_delete_confirm)){
            viewModel.deletePhoto(photoIndex)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored. A camera result also needs non-null data,
        // because saveCapturedBitmap reads its extras.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                loadGalleryBitmap(data)
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && data != null) {
                saveCapturedBitmap(data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableClipToOutline()

        // A null user is skipped, so the fields keep their last values.
        viewModel.userLiveData.observe(this, Observer { user -> user?.also { populateFields(it) } })
        viewModel.dateOfBirthLiveData.observe(this, Observer { date -> showBirthday(date) })
        // Any saved event sets the result code for YouFragment and closes the screen.
        viewModel.savedEvent.observe(this, Observer<Unit> { finishWithResult() })
        viewModel.buttonTextLiveData.observe(this, Observer { buttonText ->
            buttonText?.also {
                actionBarButtonDone.text = it.asString(this)
                buttonDone.text = it.asString(this)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 123 with a granted first result reopens a source. Denial, or no
        // pending action, does nothing.
        if (requestCode == PermissionHelper.REQUEST_STORAGE_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingPermissionAction != null && pendingPermissionAction!!.equals(getString(R.string.photo_camera))) {
                openCamera()
            } else if (pendingPermissionAction != null && pendingPermissionAction!!.equals(getString(R.string.photo_library))){
                openGallery()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Logged on every start, so returning from the camera or gallery logs the screen again.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.editProfileScreen)
    }
}
