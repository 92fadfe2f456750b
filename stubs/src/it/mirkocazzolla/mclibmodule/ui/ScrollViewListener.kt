// Stand-in for the mclibmodule library's scroll listener (not public).
package it.mirkocazzolla.mclibmodule.ui

interface ScrollViewListener {
    fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
}
