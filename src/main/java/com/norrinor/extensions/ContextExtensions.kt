package com.norrinor.extensions

import android.content.Context

/**
 * The string resource named [key], formatted with [args]; null when there is no such resource.
 */
fun translate(context: Context, key: String, args: Array<String>?): String? {
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    if (id == 0) return null
    return if (args == null) context.getString(id) else context.getString(id, *args)
}
