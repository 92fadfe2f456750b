package com.norrinor.core.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of this activity's window.
 */
fun Activity.hideKeyboard() {
    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    im.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}
