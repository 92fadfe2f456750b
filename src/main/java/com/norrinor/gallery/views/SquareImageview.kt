/*
 * An image view that stays square by passing its width spec as the height spec, so its height
 * always follows its width.
 */
package com.norrinor.gallery.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageview : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
