/*
 * Contract for push payloads that carry a sender id, plus optional name, screen name and photo.
 */
package com.braverix.braverix.v2.logic.manager.push

interface RemoteNotificationWithUserInfo {

    val userId: String
    val userName: String?
    val userScreenName: String?
    val userProfilePhoto: String?
}
