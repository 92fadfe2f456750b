/*
 * Supplies the stream pager with one StreamPageFragment per stream type, each paired with its tab
 * title. The fragments are built once, when the adapter is created. Match and media pages are
 * always present. The news page is inserted in front when showNews is true, which shifts the other
 * two positions by one. getItem hands back these same prebuilt instances rather than creating new
 * ones.
 */
package com.norrinor.stream

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norrinor.stream.network.StreamType
import com.norrinor.stream.page.StreamPageFragment

class StreamPagerAdapter(fragmentManager: FragmentManager, val context: Context, val showNews: Boolean): FragmentPagerAdapter(fragmentManager) {

    private val tabs: MutableList<Pair<Fragment, String>> = mutableListOf(
            Pair(StreamPageFragment.newInstance(StreamType.MATCH), context.getString(R.string.tab_match)),
            Pair(StreamPageFragment.newInstance(StreamType.MEDIA), context.getString(R.string.tab_media))
    )

    init {

        if (showNews) {
            // Inserting at index 0 puts news first, giving the order news, match, media (three
            // tabs) or match, media (two tabs).
            tabs.add(0, Pair(StreamPageFragment.newInstance(StreamType.NEWS), context.getString(R.string.tab_news)))
        }

    }

    /**
     * A NullPointerException thrown by the base finishUpdate is logged and swallowed here, so it
     * never reaches the caller.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (nullPointException: NullPointerException) {
            Log.e("STREAM_PAGER", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }

    override fun getCount(): Int = tabs.size

    /**
     * A position past the end yields an empty title instead of an index exception; with two tabs,
     * position 2 returns "".
     */
    override fun getPageTitle(position: Int): CharSequence? = if (position > tabs.size - 1) "" else tabs[position].second

    override fun getItem(position: Int): Fragment = tabs[position].first
}
