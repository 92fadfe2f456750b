package com.norrinor.core.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SquareLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Keeps the view square at the smaller side. For example, width 300 and height 200 give
        // 200x200. An unspecified height, as in a vertical list, sets no limit.
        if (newWidthSize > heightSize && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            newWidthSize = heightSize
        }

        // The view and its children are measured once, at the square's size.
        val squareSpec = MeasureSpec.makeMeasureSpec(newWidthSize, MeasureSpec.EXACTLY)
        super.onMeasure(squareSpec, squareSpec)

    }
}
