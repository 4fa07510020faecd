/*
 * Builds a numbered, HTML-rendered list of the current user's missing profile segments once, at
 * construction, and exposes it as LiveData. The same segment list later decides which editor the
 * complete-profile button opens.
 */
package com.braverix.braverix.v2.viewController.main

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.support.v4.text.HtmlCompat
import android.text.Spanned
import android.text.TextUtils
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.Navigation
import com.braverix.braverix.v2.model.api.RequiredUserDataSegment

class IncompleteProfileViewModel(
        sessionManager: SessionManager,
        rootContext: Context
) : BaseViewModel() {

    private val missingTextLiveData = MutableLiveData<Spanned>()
    /**
     * No current user yields an empty list, which the init block below turns into empty text.
     */
    private val missingUserData = sessionManager.currentUser?.missingUserData
        ?: emptyList()

    init {
        // Each segment's string resource is numbered and followed by two line breaks; for example,
        // strings A and B give "1) A <br/><br/>2) B <br/><br/>", which legacy mode renders as two
        // lines, each followed by a blank line.
        missingTextLiveData.value = HtmlCompat.fromHtml(missingUserData
                .map { rootContext.getString(it.missingText) }
                .mapIndexed { index, s -> "${index + 1}) $s <br/><br/>" }
                .fold<String, CharSequence>("") { acc, s -> TextUtils.concat(acc, s) }
                .toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Returns the MutableLiveData itself; the fragment only observes it.
     */
    fun getMissingText() = missingTextLiveData

    fun openProfileEditor() {
        // Only the first missing segment picks the target: Languages opens the language editor and
        // any other segment opens the general profile editor. With nothing missing, the click does
        // nothing.
        missingUserData.firstOrNull()?.let { segment ->
            when(segment) {
                RequiredUserDataSegment.Languages -> {
                    startActivity(Navigation.editLanguages())
                }
                else -> {
                    startActivity(Navigation.editMyProfile())
                }
            }
        }
    }
}
