/*
 * Lets the signed-in user post a comment to another user, whose id comes from the launching
 * intent's "user_id" extra. The send button builds a JSON body from the current user, the target
 * and the typed text, then posts it to /v1/comment. On success it logs an analytics event and
 * closes; on failure it shows an error dialog and stays open, so the text is kept. Back closes
 * without sending.
 */
package com.braverix.braverix.v2.viewController.people

import android.view.View
import com.android.volley.VolleyError
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.base.interfaces.NetworkListener
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.service.NetworkService
import com.braverix.braverix.v2.util.DialogHelper
import kotlinx.android.synthetic.main.activity_write_comment.*
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject

class WriteCommentActivity : BaseKotlinActivity(R.layout.activity_write_comment) {
    val sessionManager: SessionManager by inject()
    private val analyticsManager: AnalyticsManager by inject()

    fun buttonBack(view: View) {
        finish()
    }

    fun buttonSendComment(view: View) {
        // Empty text returns here, but text made only of spaces passes this check and is sent.
        if (comment.text.toString().isEmpty()) return

        // With no current user, or a user without an id, the tap does nothing and shows no
        // message.
        sessionManager.currentUser?.id?.let { userId ->
            try {
                val postData = JSONObject()
                postData.put("from", userId)
                // If the extra is missing, JSONObject.put removes the key instead of storing null,
                // so "to" is left out of the body.
                postData.put("to", getTargetUserId())
                postData.put("message", comment.text.toString())

                NetworkService.sendPostRequest("/v1/comment", postData, object : NetworkListener {
                    override fun onSuccess(response: JSONObject) {
                        // The label is needed because a bare this inside the listener refers to
                        // the listener object.
                        this@WriteCommentActivity.analyticsManager.trackEvent(AnalyticsEvents.writeCommentEvent())
                        finish()
                    }

                    override fun onError(error: VolleyError) {
                        DialogHelper().showDialog(
                            this@WriteCommentActivity,
                            getString(R.string.error),
                            NetworkService.retrieveErrorMessage(error),
                            getString(R.string.ok)
                        )
                    }
                }, true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen records another view.
        analyticsManager.trackActivityScreenView(this@WriteCommentActivity, AnalyticsScreens.writeCommentScreen)
    }

    fun getTargetUserId() = intent.getStringExtra("user_id")
}
