// Stand-in for the LikeButton library's listener (not served here).
package com.like

interface OnLikeListener {
    fun liked(likeButton: LikeButton?)

    fun unLiked(likeButton: LikeButton?)
}
