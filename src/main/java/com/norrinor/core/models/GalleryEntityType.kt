/*
 * toString gives lowercase names and fromString uppercases before valueOf, so "team" round-trips;
 * unknown names make valueOf throw.
 */
package com.norrinor.core.models

enum class GalleryEntityType {
    TOURNAMENT,
    TEAM;

    override fun toString(): String {
        return super.toString().toLowerCase()
    }

    companion object {

        fun fromString(str: String): GalleryEntityType {
            return valueOf(str.toUpperCase())
        }
    }
}
