/*
 * FacebookException subclass with no message, told apart from other Facebook errors only by its
 * type.
 */
package com.braverix.braverix.v2.model

import com.facebook.FacebookException

class FacebookPermissionNotGrantedException : FacebookException()
