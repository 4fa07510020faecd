package com.braverix.braverix.v2.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionHelper {

    /** Result code the asking activity's onRequestPermissionsResult checks. */
    const val REQUEST_STORAGE_PERMISSION = 123

    /**
     * True when the app may write to storage; otherwise asks for it and gives false, and the
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    fun checkStoragePermission(activity: Activity): Boolean {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_STORAGE_PERMISSION)
        return false
    }
}
