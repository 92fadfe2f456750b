// Stand-in for the mclibmodule library's small helpers (not public).
package it.mirkocazzolla.mclibmodule.tools

import android.content.pm.PackageManager
import org.json.JSONObject

object Toolbox {
    /** [s] with its first letter upper-cased. */
    @JvmStatic
    fun capitalize(s: String): String = s.replaceFirstChar { it.uppercaseChar() }

    /** Whether the Facebook app is installed. */
    @JvmStatic
    fun hasFacebookApp(pm: PackageManager): Boolean =
            try { pm.getPackageInfo("com.facebook.katana", 0); true } catch (e: PackageManager.NameNotFoundException) { false }

    /** [s] escaped for use inside a JSON string literal (without the quotes). */
    @JvmStatic
    fun escapeJson(s: String?): String = JSONObject.quote(s ?: "").let { it.substring(1, it.length - 1) }
}
