// Stand-in for Facebook's LoginManager (Facebook sign-in is not rebuilt): no Facebook screen is shown; a sign-in answers "cancelled"
// unless a test's own call has set AccessToken.currentAccessToken, which then is the signed-in account.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback

class LoginManager private constructor() {

    private var callbackManager: CallbackManagerImpl? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callbackManager = (callbackManager as CallbackManagerImpl).also { it.callback = callback }
    }

    /** Answers on the main thread, as the end of Facebook's own screen would. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        @Suppress("UNCHECKED_CAST")
        val callback = callbackManager?.callback as? FacebookCallback<LoginResult> ?: return
        val token = AccessToken.currentAccessToken
        Handler(Looper.getMainLooper()).post {
            if (token == null) callback.onCancel()
            else callback.onSuccess(LoginResult(token, permissions.toSet(), emptySet()))
        }
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    companion object {
        private val shared = LoginManager()

        @JvmStatic
        fun getInstance() = shared
    }
}
