// Stand-in for Facebook's app event logging (a sign-in and ad service, not rebuilt): it notes the activated application, and sends nothing.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger {
    companion object {
        var activatedApplication: Application? = null

        @JvmStatic
        fun activateApp(application: Application) {
            activatedApplication = application
        }
    }
}
