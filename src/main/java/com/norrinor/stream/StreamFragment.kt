/*
 * Shows a tabbed stream screen: it inflates its layout, then attaches the toolbar to the host
 * activity when that activity is a MaterialActivity and hides it otherwise. It then fills the view
 * pager with a StreamPagerAdapter and binds the tab layout to that same pager. The "SHOW_NEWS"
 * argument decides whether the adapter adds a news tab.
 */
package com.norrinor.stream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import it.mirkocazzolla.mclibmodule.activity.MaterialActivity

class StreamFragment : Fragment() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults to true both when the key is absent and when the fragment has no arguments at
        // all, so the news tab shows unless it is explicitly disabled.
        val showNewsTab = arguments?.getBoolean("SHOW_NEWS", true) ?: true

        if (activity is MaterialActivity) {
            (activity as MaterialActivity).run {
                setSupportActionBar(findViewById(R.id.toolbar))
                setDisplayHomeAsUp(false)
            }
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }

        requireView().findViewById<ViewPager>(R.id.view_pager).run {
            adapter = StreamPagerAdapter(childFragmentManager, context, showNewsTab)

            // Keeps two pages alive on each side of the current one, so with at most three tabs
            // every page stays created while swiping.
            offscreenPageLimit = 2
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout).run {
            // Titles come from the adapter's getPageTitle, which is why the adapter is assigned to
            // the pager first.
            setupWithViewPager(requireView().findViewById(R.id.view_pager))
        }
    }

}
