// Stand-in for Facebook's CallbackManager (Facebook sign-in is not rebuilt): holds the sign-in callback that LoginManager answers.
package com.facebook

import android.content.Intent

interface CallbackManager {

    /** No Facebook screen is started here, so no result is ever Facebook's own. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

class CallbackManagerImpl : CallbackManager {
    internal var callback: FacebookCallback<*>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
}
