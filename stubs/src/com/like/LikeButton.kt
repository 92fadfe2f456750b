// Stand-in for the LikeButton library's toggle button (not served here): a tap toggles the liked state,
// shown as a red (liked) or grey square, and tells the listener.
package com.like

import android.content.Context
import android.util.AttributeSet
import android.view.View

class LikeButton(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var listener: OnLikeListener? = null

    var isLiked: Boolean = false
        set(value) {
            field = value
            setBackgroundColor(if (value) 0xFFE53935.toInt() else 0xFFBDBDBD.toInt())
        }

    init {
        isLiked = false
        setOnClickListener {
            isLiked = !isLiked
            if (isLiked) listener?.liked(this) else listener?.unLiked(this)
        }
    }

    fun setOnLikeListener(likeListener: OnLikeListener?) {
        listener = likeListener
    }
}
