// Stand-in for Fabric's SDK starter (not served): it records the kits it was started with, and sends nothing.
package io.fabric.sdk.android

import android.content.Context

open class Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        this.kits.addAll(kits)
    }
}
