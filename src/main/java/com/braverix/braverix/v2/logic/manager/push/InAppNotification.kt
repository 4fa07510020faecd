/*
 * Fields shared by in-app notifications: sender, title, text, picture, and the activity a tap
 * opens.
 */
package com.braverix.braverix.v2.logic.manager.push

import com.braverix.braverix.v2.base.StartActivityRequest

interface InAppNotification {
    val senderName: String
    val title: String
    val content: String?
    val thumbnail: String?
    val action: StartActivityRequest<*>
}
