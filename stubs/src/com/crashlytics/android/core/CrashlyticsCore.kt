// Stand-in for Crashlytics' core kit settings (not served).
package com.crashlytics.android.core

class CrashlyticsCore private constructor(val disabled: Boolean) {

    class Builder {
        private var disabled = false

        fun disabled(disabled: Boolean) = apply { this.disabled = disabled }

        fun build() = CrashlyticsCore(disabled)
    }
}
