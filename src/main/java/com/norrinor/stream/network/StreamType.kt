/*
 * The kinds of stream, used as the streamType path segment of StreamAPI.getSingleStreamPost.
 */
package com.norrinor.stream.network

enum class StreamType {
    NEWS,
    MATCH,
    MEDIA,
    TOURNAMENT_NEWS
}
