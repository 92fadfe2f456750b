// Stand-in for the mclibmodule library's JSON helpers (not public): null-safe reads from org.json objects.
package it.mirkocazzolla.mclibmodule.tools

import org.json.JSONArray
import org.json.JSONObject

object JsonTool {
    /** The value, or null when the key is absent or JSON null. */
    @JvmStatic
    fun get(o: JSONObject, key: String): Any? = if (o.isNull(key)) null else o.get(key)

    @JvmStatic
    fun getString(o: JSONObject, key: String): String? = if (o.isNull(key)) null else o.optString(key)

    @JvmStatic
    fun getString(o: JSONObject, key: String, def: String): String = getString(o, key) ?: def

    @JvmStatic
    fun getInt(o: JSONObject, key: String): Int = o.optInt(key, 0)

    @JvmStatic
    fun optInt(o: JSONObject, key: String, def: Int): Int = o.optInt(key, def)

    @JvmStatic
    fun getDouble(o: JSONObject, key: String): Double = o.optDouble(key, 0.0).let { if (it.isNaN()) 0.0 else it }

    @JvmStatic
    fun getBoolean(o: JSONObject, key: String): Boolean = o.optBoolean(key, false)

    @JvmStatic
    fun getJSONArray(o: JSONObject, key: String): JSONArray? = o.optJSONArray(key)

    @JvmStatic
    fun getJSONObject(o: JSONObject, key: String): JSONObject? = o.optJSONObject(key)
}
