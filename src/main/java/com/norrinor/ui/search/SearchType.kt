package com.norrinor.ui.search

import org.parceler.Parcel

/**
 * What a search page looks for. The order is the order of the search tabs.
 */
@Parcel
enum class SearchType {
    TOURNAMENT,
    PLAYER,
    TEAM
}
