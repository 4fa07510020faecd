/*
 * FacebookException subclass with no message or cause of its own.
 */
package com.braverix.braverix.v2.model

import com.facebook.FacebookException

class FacebookLoginCancelledException : FacebookException()
