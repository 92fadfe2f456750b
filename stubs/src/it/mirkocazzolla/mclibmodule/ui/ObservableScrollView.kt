// Stand-in for the mclibmodule library's ObservableScrollView (not public): a ScrollView that reports its scrolling.
package it.mirkocazzolla.mclibmodule.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var listener: ScrollViewListener? = null

    fun setScrollViewListener(listener: ScrollViewListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        listener?.onScrollChanged(this, x, y, oldX, oldY)
    }
}
