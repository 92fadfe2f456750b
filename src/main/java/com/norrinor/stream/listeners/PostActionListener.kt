/*
 * Callbacks that a stream screen receives when the user taps a news, gallery, suggestion or match
 * post.
 */
package com.norrinor.stream.listeners

import com.norrinor.core.models.Gallery
import com.norrinor.core.models.Match
import com.norrinor.core.models.News
import com.norrinor.core.models.Suggestion

interface PostActionListener {
    fun onNewsClick(news: News)
    fun onGalleryClick(gallery : Gallery)
    fun onSuggestionClick(suggestion : Suggestion)
    fun onMatchClick(match: Match)
}
