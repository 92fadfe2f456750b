/*
 * Kotlin extensions for routine view chores: hiding the soft keyboard, forwarding text changes as
 * plain strings, hiding a label when there is no string resource, and mapping a Boolean to a
 * visibility constant.
 */
package com.norrinor.proclub.extensions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.StringRes

fun View.hideKeyboard() {
    val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.setOnTextChanged(onTextChanged: (text: String) -> Unit) {

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {}

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        // Only this callback is forwarded, once per change; a null text reaches the lambda as the
        // string "null".
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged(text.toString())
        }
    })
}

fun TextView.setTextOrHide(@StringRes textRes: Int) {

    // An id of 0 means no text. A non-zero id sets the text but leaves visibility as it was, so a
    // view hidden earlier stays GONE.
    if (textRes == 0) {
        visibility = View.GONE
    } else {
        setText(textRes)
    }
}

fun Boolean.visibilityFor(): Int {

    return if (this) {
        View.VISIBLE
    } else {
        // GONE rather than INVISIBLE, so false also frees the view's layout space.
        View.GONE
    }
}
