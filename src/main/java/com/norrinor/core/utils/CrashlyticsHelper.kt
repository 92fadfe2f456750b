/*
 * Adds context to Crashlytics reports: the device's preferred locales and the app language, plus
 * the user's id, name and email. A null user leaves any previously set user values untouched.
 */
package com.norrinor.core.utils

import androidx.core.os.LocaleListCompat
import com.crashlytics.android.Crashlytics
import com.norrinor.core.models.User
import java.util.Locale

class CrashlyticsHelper {

    companion object {
        fun logLanguages() {
            Crashlytics.setString("PREFERRED_LANGUAGES", LocaleListCompat.getDefault().toString())
            Crashlytics.setString("APP_LANGUAGE", Locale.getDefault().language)
        }

        fun setUserInfo(user: User?) {
            user?.let {
                Crashlytics.setUserIdentifier(it.id.toString())
                Crashlytics.setUserName(it.name)
                Crashlytics.setUserEmail(it.email)
            }
        }
    }
}
