/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult, the result of FirebaseInstanceId.getInstanceId()
 * (see FirebaseInstanceId.kt for why firebase-iid is stood in for).
 */
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String?
}
