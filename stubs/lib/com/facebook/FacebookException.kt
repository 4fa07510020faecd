/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK). The SDK's sign-in needs the
 * Facebook service, which these machines cannot reach, so the com.facebook classes the app calls are
 * stood in for together (see LoginManager.kt). The base of the SDK's errors.
 */
package com.facebook

open class FacebookException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
