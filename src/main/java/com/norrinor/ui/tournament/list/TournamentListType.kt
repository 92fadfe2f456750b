package com.norrinor.ui.tournament.list

/**
 * Which tournaments of the organization a list shows: those the user follows, or the suggested ones.
 */
enum class TournamentListType {
    FOLLOWED,
    SUGGESTED
}
