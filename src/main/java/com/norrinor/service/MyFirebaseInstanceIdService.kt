/*
 * Keeps the server's copy of this device's Firebase token current. The service is injected in
 * `onCreate`, and on every token refresh it uploads the new token, but only while a user is logged
 * in. `uploadToken` sits on the companion, so other code can push the current token with its own
 * API instance.
 */
package com.norrinor.service

import android.util.Log
import com.norrinor.application.NorrinorApp
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.utils.AppState
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    @Inject
    lateinit var norrinorAPI: NorrinorAPI

    @Inject
    lateinit var appState: AppState

    /**
     * Injection must happen here, before `onTokenRefresh` reads `norrinorAPI` or `appState`.
     */
    override fun onCreate() {
        super.onCreate()
        (application as NorrinorApp).appComponent.inject(this)
    }

    /**
     * Called when the InstanceID token is updated.
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val token = FirebaseInstanceId.getInstance().token ?: return
        Log.d(TAG, "Token refreshed")

        // Send the token to the server only when the app state allows it.
        if (appState.isLoggedIn()) uploadToken(norrinorAPI)
        sendRegistrationToServer()
    }

    private fun sendRegistrationToServer() {
    }

    companion object {

        private val TAG = "FCM"

        val tag: String
            get() = TAG

        /**
         * Rereads the token from Firebase instead of taking it as a parameter, and a null token
         * sends nothing. The request runs on the IO scheduler, and its success or failure is only
         * logged on the main thread, never retried.
         */
        fun uploadToken(norrinorAPI: NorrinorAPI) {
            val token = FirebaseInstanceId.getInstance().token
            if (token != null) {
                norrinorAPI.saveDeviceToken(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onTokenSaved(it) }, { printError(it) })
            }
        }

        private fun onTokenSaved(v: Void?) {
            Log.d(tag, "Token sent to server")
        }

        private fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }
}
