/*
 * Builds one search page fragment per SearchType value, in the enum's declaration order, and hands
 * them to a pager. Page titles and getPositionOf translate between pager positions and search
 * types using fixed indexes.
 */
package com.norrinor.ui.search

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.norrinor.forzapescaraleague.R
import com.norrinor.ui.search.page.SearchPageFragment

class SearchPagerAdapter(fm: FragmentManager, private val context: Context?) :
    FragmentStatePagerAdapter(fm) {

    private val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * The fragments are created once here, so getItem returns the same instance for a given
     * position every time it is asked.
     */
    init {
        SearchType.values().forEach { searchType ->
            fragments.add(SearchPageFragment.newInstance(searchType))
        }
    }

    override fun getCount() = fragments.size

    /**
     * With no context every title is empty, and positions past 2 also get an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return context?.let {
            when (position) {
                0 -> it.getString(R.string.tournament)
                1 -> it.getString(R.string.tt_player)
                2 -> it.getString(R.string.tt_team)
                else -> ""
            }.toUpperCase()
        } ?: ""
    }

    override fun getItem(position: Int) = fragments[position]

    fun getPositionOf(searchType: SearchType) = when (searchType) {
        SearchType.TOURNAMENT -> 0
        SearchType.PLAYER -> 1
        SearchType.TEAM -> 2
    }

}
