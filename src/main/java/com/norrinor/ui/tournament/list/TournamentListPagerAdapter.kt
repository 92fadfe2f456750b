/*
 * Builds the tournament tabs: a followed list and a suggested list, or only the suggested list
 * when suggestedOnly is set.
 */
package com.norrinor.ui.tournament.list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norrinor.forzapescaraleague.R

class TournamentListPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val suggestedOnly: Boolean
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount() = if (suggestedOnly) 1 else 2

    override fun getPageTitle(position: Int): CharSequence? {
        // A single page gets an empty title.
        return if (suggestedOnly) "" else {
            when (position) {
                0 -> context.getString(R.string.tn_followed)
                1 -> context.getString(R.string.tn_suggest)
                else -> ""
            }
        }
    }

    /**
     * With suggestedOnly false, position 0 is FOLLOWED and 1 is SUGGESTED. With it true, position
     * 0 is SUGGESTED and position 1 gets a blank Fragment, as does any position past 1.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TournamentListFragment.newInstance(
                listType = if (suggestedOnly) TournamentListType.SUGGESTED else TournamentListType.FOLLOWED
            )
            1 -> if (suggestedOnly) {
                Fragment()
            } else TournamentListFragment.newInstance(TournamentListType.SUGGESTED)
            else -> Fragment()
        }
    }
}
