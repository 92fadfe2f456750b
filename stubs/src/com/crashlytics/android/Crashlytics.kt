// Stand-in for Fabric Crashlytics (not served): it keeps the keys and user fields it is given in memory, and reports nothing.
package com.crashlytics.android

import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Kit

class Crashlytics private constructor(val core: CrashlyticsCore?) : Kit() {

    class Builder {
        private var core: CrashlyticsCore? = null

        fun core(core: CrashlyticsCore) = apply { this.core = core }

        fun build() = Crashlytics(core)
    }

    companion object {
        val keys = mutableMapOf<String, String>()

        @JvmStatic
        fun setString(key: String, value: String) {
            keys[key] = value
        }

        @JvmStatic
        fun setUserIdentifier(id: String) = setString("user_id", id)

        @JvmStatic
        fun setUserName(name: String) = setString("user_name", name)

        @JvmStatic
        fun setUserEmail(email: String) = setString("user_email", email)
    }
}
