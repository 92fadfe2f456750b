/*
 * Shows the tournament lists of the selected organization. It sets up a toolbar with that
 * organization's name as the subtitle, a pager of tournament lists, and a button that opens the
 * search screen. Dependency injection runs first in onCreate because the toolbar setup reads
 * appState right after.
 */
package com.norrinor.ui.tournament.list

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.norrinor.activity.FragmentActivity
import com.norrinor.application.NorrinorApp
import com.norrinor.core.utils.AppState
import com.norrinor.extensions.isForzaPescaraFlavor
import com.norrinor.forzapescaraleague.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject

class TournamentListActivity : AppCompatActivity() {

    @Inject
    lateinit var appState: AppState

    /**
     * Starts FragmentActivity with FRAGMENT_SEARCH under its target key, so that activity shows
     * the search fragment.
     */
    private fun launchFragmentActivity(view: View) {
        val intent = Intent(this@TournamentListActivity, FragmentActivity::class.java)
        intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_SEARCH)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = (application as NorrinorApp).appComponent

        // appState is lateinit, so reading it before this inject call would throw.
        DaggerTournamentListComponent.builder()
            .appComponent(appComponent)
            .build()
            .inject(this)

        setContentView(R.layout.activity_tournament_list)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.drawer_tournaments)
            subtitle = appState.selectedOrganization()?.name
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { launchFragmentActivity(it) }

        // Setup the ViewPager and tab layout: the Forza Pescara flavor shows only the suggested
        // list, without tabs
        findViewById<ViewPager>(R.id.viewpager).adapter = TournamentListPagerAdapter(this, supportFragmentManager, isForzaPescaraFlavor())

        // setupWithViewPager builds one tab per pager page, labelled with the adapter's page
        // titles.
        if (isForzaPescaraFlavor()) findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        else findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the activity instead of navigating to a parent, and the item is still passed
        // to super for its default handling.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
