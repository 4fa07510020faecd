/*
 * Stand-in for com.facebook.internal.FacebookInitProvider (Facebook Android SDK; see
 * com/facebook/LoginManager.kt for why the SDK is stood in for): a content provider, declared in the
 * manifest, that initializes FacebookSdk when the application starts. It serves no data.
 */
package com.facebook.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.facebook.FacebookSdk

class FacebookInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        context?.let { FacebookSdk.sdkInitialize(it) }
        return false
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
