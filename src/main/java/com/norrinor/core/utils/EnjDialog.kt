/*
 * Builds custom AlertDialogs from the enj_dialog layout. Each has a coloured header, an icon, an
 * optional title and message, and two buttons that run their callback and then dismiss. showDialog
 * hides the input field. showInputDialog uses it, with optional prefill, hint, counter and length
 * limits, and hands the typed text to the positive callback. Both fill the view, attach it with
 * setView and only then call show.
 */
package com.norrinor.core.utils

import android.app.AlertDialog
import android.content.Context
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.norrinor.core.R
import com.norrinor.proclub.extensions.setOnTextChanged
import com.norrinor.proclub.extensions.setTextOrHide
import com.google.android.material.textfield.TextInputLayout

object EnjDialog {

    /**
     * titleRes and messageRes default to 0 and are passed straight to setTextOrHide.
     */
    fun showDialog(
        context: Context,
        backgroundColorRes: Int,
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int = 0,
        @StringRes messageRes: Int = 0,
        @StringRes positiveTextRes: Int,
        @StringRes negativeTextRes: Int,
        positiveCallback: () -> Unit,
        negativeCallback: () -> Unit = {}
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        // There is no parent at inflation time, because the dialog supplies the container through
        // setView.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.enj_dialog, null)
        // backgroundColorRes is a colour resource id, resolved against the context's theme by
        // ContextCompat.
        dialogView.findViewById<FrameLayout>(R.id.header).setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes))
        dialogView.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        dialogView.findViewById<TextView>(R.id.title).setTextOrHide(titleRes)
        dialogView.findViewById<TextView>(R.id.message).setTextOrHide(messageRes)
        dialogView.findViewById<TextInputLayout>(R.id.inputLayout).visibility = View.GONE

        dialogView.findViewById<Button>(R.id.positiveButton).run {
            setText(positiveTextRes)
            setOnClickListener {
                positiveCallback()
                // The callback runs before dismiss, so it runs while the dialog is still showing.
                alertDialog.dismiss()
            }
        }

        dialogView.findViewById<Button>(R.id.negativeButton).run {
            setText(negativeTextRes)
            setOnClickListener {
                // negativeCallback defaults to a no-op, so the button then only dismisses.
                negativeCallback()
                alertDialog.dismiss()
            }
        }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    fun showInputDialog(
        context: Context,
        backgroundColorRes: Int,
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int = 0,
        @StringRes messageRes: Int = 0,
        @StringRes hintRes: Int = 0,
        inputPrefillText: String = "",
        minLength: Int = 0,
        maxLength: Int = 0,
        @StringRes positiveTextRes: Int,
        @StringRes negativeTextRes: Int,
        positiveCallback: (inputText: String) -> Unit,
        negativeCallback: () -> Unit = {}
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        val dialogView = LayoutInflater.from(context).inflate(R.layout.enj_dialog, null)
        dialogView.findViewById<FrameLayout>(R.id.header).setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes))
        dialogView.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        dialogView.findViewById<TextView>(R.id.title).setTextOrHide(titleRes)
        dialogView.findViewById<TextView>(R.id.message).setTextOrHide(messageRes)
        dialogView.findViewById<TextInputLayout>(R.id.inputLayout).apply {
            // The counter is shown only for a positive maxLength, and 0 means no limit.
            isCounterEnabled = maxLength > 0
            counterMaxLength = maxLength
        }

        dialogView.findViewById<EditText>(R.id.input).apply input@{
            // Prefill text is added before the length filter is installed, so a prefill longer
            // than maxLength is not cut.
            append(inputPrefillText)
            // A hintRes of 0 clears any hint the layout defines.
            if (hintRes > 0) {
                setHint(hintRes)
            } else {
                hint = ""
            }
            if (maxLength > 0) {
                // Caps typed and pasted text. For example, with maxLength 20, a 25-character paste
                // keeps 20 characters.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }
            dialogView.findViewById<Button>(R.id.positiveButton).apply {
                // Sets the starting state from the prefill. A 3-character prefill with minLength 5
                // starts disabled, while minLength 0 always leaves it enabled.
                isEnabled = this@input.text.length >= minLength
                // Re-evaluated on every text change, so deleting below minLength disables the
                // button again.
                this@input.setOnTextChanged {
                    isEnabled = it.length >= minLength
                }

                setText(positiveTextRes)
                setOnClickListener {
                    // The text is read at click time, so it holds whatever is in the field when
                    // the user taps.
                    positiveCallback(this@input.text.toString())
                    alertDialog.dismiss()
                }
            }
        }

        dialogView.findViewById<Button>(R.id.negativeButton).run {
            setText(negativeTextRes)
            setOnClickListener {
                negativeCallback()
                alertDialog.dismiss()
            }
        }

        // Asks for the soft keyboard to be visible as soon as the dialog opens.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertDialog.setView(dialogView)
        alertDialog.show()
    }
}
