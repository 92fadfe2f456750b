package com.norrinor.core.utils

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration as AndroidxDividerItemDecoration

/**
 * The theme's list divider between the rows of a vertical list.
 */
class DividerItemDecoration(context: Context) : AndroidxDividerItemDecoration(context, VERTICAL)
