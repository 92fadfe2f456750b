/*
 * Hosts the search screen: a toolbar, tabs and a ViewPager of search pages. onCreate injects
 * AppState and reads the optional starting search type. onViewCreated then wires up the pager, the
 * tabs and the input hint, plus three triggers that send the trimmed query to a SearchPageFragment
 * page. Debounced typing and the keyboard search action target the current page, and the end of a
 * swipe targets the last selected page. A query is sent only when it has more than two characters.
 */
package com.norrinor.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norrinor.R.id.clear_search
import com.norrinor.R.id.search_input
import com.norrinor.R.id.tab_layout
import com.norrinor.R.id.toolbar
import com.norrinor.R.id.view_pager
import com.norrinor.activity.FragmentActivity
import com.norrinor.application.NorrinorApp
import com.norrinor.core.utils.AppState
import com.norrinor.forzapescaraleague.R
import com.norrinor.proclub.extensions.hideKeyboard
import com.norrinor.ui.search.page.SearchPageFragment
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding.widget.RxTextView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.parceler.Parcels
import rx.android.schedulers.AndroidSchedulers

class SearchFragment : Fragment() {
    lateinit var pagerAdapter: SearchPagerAdapter
    private var searchType: SearchType? = null
    @Inject
    lateinit var appState: AppState

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a FragmentActivity host gets the toolbar as its action bar. Any other host skips
        // this step.
        val activity = if (activity is FragmentActivity) activity as FragmentActivity else null
        activity?.setSupportActionBar(requireView().findViewById<Toolbar>(toolbar))

        // The adapter must exist before setupViewPager and setupTabs, and the pager must be set up
        // before the tabs link to it.
        pagerAdapter = SearchPagerAdapter(childFragmentManager, context)
        setupViewPager()
        setupTabs()

        // The hint names the organization only when one is selected.
        appState.selectedOrganization()?.let {
            requireView().findViewById<EditText>(search_input).hint = getString(R.string.search_in, it.name)
        }

        // textChanges emits the current text on subscription. After a 400 ms debounce, skip(1)
        // drops the first value that gets through, and the filter lets through only trimmed text
        // of 3 or more characters. For example, "ab " trims to "ab" and is ignored.
        RxTextView.textChanges(requireView().findViewById<TextView>(search_input))
            .debounce(400, TimeUnit.MILLISECONDS).skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .map { t -> t.trim() }
            .filter { it.length > 2 }
            .subscribe({
                // The safe cast makes pages that are not SearchPageFragment ignore the query.
                val page = pagerAdapter.getItem(requireView().findViewById<ViewPager>(view_pager).currentItem)
                (page as? SearchPageFragment)?.search(it.toString())
            }, {

            })

        requireView().findViewById<ImageView>(clear_search).setOnClickListener {
            // The emptied text passes through textChanges but fails the length filter, so no
            // search starts.
            requireView().findViewById<EditText>(search_input).setText("")
        }

        // Only the search action is handled. The listener returns true after a search runs and
        // false otherwise, so all other actions keep their default handling.
        requireView().findViewById<EditText>(search_input).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchString = requireView().findViewById<EditText>(search_input).text.toString().trim()
                if (searchString.length > 2) {
                    requireView().findViewById<View>(search_input).hideKeyboard()
                    val page = pagerAdapter.getItem(requireView().findViewById<ViewPager>(view_pager).currentItem)
                    (page as? SearchPageFragment)?.search(searchString)
                    return@setOnEditorActionListener true
                } else {
                    // The 3 in the message matches the more-than-two-characters check above.
                    AlertDialog.Builder(context!!)
                        .setTitle(R.string.warning)
                        .setMessage(String.format(getString(R.string.search_min_characters_message), 3))
                        .setCancelable(true)
                        .setPositiveButton(R.string.mc_ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
            false
        }

        // Runs after the adapter is set, so getPositionOf can map the starting type to a tab. The
        // page change is animated.
        searchType?.let { search ->
            requireView().findViewById<ViewPager>(view_pager).setCurrentItem(pagerAdapter.getPositionOf(search), true)
        }
    }

    private fun setupTabs() {
        requireView().findViewById<TabLayout>(tab_layout).apply {
            this.setupWithViewPager(requireView().findViewById<ViewPager>(view_pager))
            // MODE_FIXED gives all tabs equal width. Unselected tab text uses white_shadow and the
            // selected tab uses white.
            this.setTabMode(TabLayout.MODE_FIXED)
            this.setTabTextColors(ContextCompat.getColor(this.getContext(), R.color.white_shadow),
                ContextCompat.getColor(this.getContext(), android.R.color.white)
            )
        }
    }

    private fun setupViewPager() {
        requireView().findViewById<ViewPager>(view_pager).also { viewPager ->
            viewPager.setAdapter(pagerAdapter)
            // Up to three pages on each side of the current one stay alive.
            viewPager.setOffscreenPageLimit(3)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var lastPage = 0
                override fun onPageScrollStateChanged(state: Int) {
                    val searchString = requireView().findViewById<EditText>(search_input).text.toString().trim()
                    // State 0 is the idle state. For example, after a swipe to tab 1 with "abc"
                    // typed, onPageSelected stores 1, and when the swipe settles, page 1 searches
                    // "abc".
                    if (state == 0 && searchString.length > 2) {
                        val page = pagerAdapter.getItem(lastPage)
                        (page as? SearchPageFragment)?.search(searchString)
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // lastPage records the position passed to onPageSelected for the next state change.
                    lastPage = position
                }

            })
        }
    }

    /**
     * Injection needs the host activity's application to be NorrinorApp. A null searchType means no
     * tab is preselected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerSearchComponent.builder().appComponent(
            ((activity as AppCompatActivity).application as NorrinorApp).appComponent
        ).build().inject(this)
        searchType = Parcels.unwrap(arguments?.getParcelable("STARTING_SEARCH")) as SearchType?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated against the container but not attached, as onCreateView requires.
        return LayoutInflater.from(context).inflate(R.layout.fragment_search, container, false)
    }

    companion object
}
