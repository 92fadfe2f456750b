// Stand-in for Facebook's FacebookException (Facebook sign-in is not rebuilt).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
