package com.norrinor.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog

fun Activity.showAlert(string: String) {
    AlertDialog.Builder(this)
            .t(R.string.alert_title)
            .j(string)
            .q(android.R.string.yes, { dialog, which -> dismissDialog(dialog, which) })
            .d(false)
            .f(R.drawable.alert_icon)
            .x()
}


fun Activity.hideKeyboard() {
    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocus = this@hideKeyboard.currentFocus
    // With no focused view, a null token is passed here.
    im.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    // If the input method is still active, the toggle makes a second attempt to hide it.
    if (im.isActive) {
        im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }
}

/**
 * Any button closes the dialog, and the index is ignored.
 */
private fun dismissDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
}
