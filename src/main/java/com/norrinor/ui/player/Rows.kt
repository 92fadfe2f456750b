package com.norrinor.ui.player

import android.widget.LinearLayout
import android.widget.TextView
import com.norrinor.network.resultModels.NameValue

/** Adds one line of text, with [icon] before it when given. */
fun LinearLayout.addRow(text: String, icon: Int = 0, bold: Boolean = false): TextView = TextView(context).also {
    it.text = text
    it.setPadding(0, 8, 0, 8)
    it.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    if (bold) it.setTypeface(it.typeface, android.graphics.Typeface.BOLD)
    addView(it)
}

/** One line per figure: "name: value". */
fun LinearLayout.addFigures(stats: List<NameValue>?) = stats.orEmpty().forEach { addRow("${it.name}: ${it.value ?: 0}") }
