/*
 * Shows one organization passed in through its Intent, lists its tournaments and lets the user
 * follow it and then switch to it. onCreate puts the parcelled organization into the ViewModel,
 * and its observer fills the header and asks for tournaments, whose Resource states drive the
 * refresh spinner and the list. Pressing the join button calls addFavourite, and the favourite
 * state hides or restores the button. The resulting joinEvent opens a confirmation dialog whose
 * positive button hands the id to joinOrganization. Every screen update comes from a LiveData
 * observer registered in onCreate.
 */
package com.norrinor.organizationchooser.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.Organization
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.Resource
import com.norrinor.core.network.Status
import com.norrinor.core.ui.adapters.TournamentAdapter
import com.norrinor.core.utils.DividerItemDecoration
import com.norrinor.organizationchooser.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class OrganizationDetailActivity : AppCompatActivity() {

    private lateinit var viewmodel: OrganizationDetailViewModel

    companion object {
        /**
         * The extra key must match the one read in onCreate, and Organization has to be Parcelable
         * for getParcelableExtra to return it.
         */
        fun createIntent(context: Context, organization: Organization): Intent {
            val intent = Intent(context, OrganizationDetailActivity::class.java)
            intent.putExtra("ORGANIZATION_EXTRA", organization)
            return intent
        }
    }

    /**
     * Null organizations are ignored. The city and organizer lines collapse with GONE when their
     * text is empty, while the join button uses INVISIBLE so it keeps its space when the
     * organization is already followed.
     */
    private fun updateOrganization(organization: Organization?) {
        organization?.let {
            Glide.with(this).load(it.photo).into(findViewById<ImageView>(R.id.organizationImageView))
            findViewById<TextView>(R.id.organizationNameTextView).text = it.name
            findViewById<TextView>(R.id.organizationCity).visibility = if (it.city.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.organizationCity).text = it.city
            findViewById<TextView>(R.id.organizer).visibility = if (it.organizerName.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.organizer).text = "${getString(R.string.organizer)}: ${it.organizerName}"
            findViewById<Button>(R.id.joinButton).visibility = if (it.followed) View.INVISIBLE else View.VISIBLE

            // Called on every organization update, but loadTournaments skips the request when a
            // non-empty list is already held, so repeated updates do not refetch.
            viewmodel.loadTournaments()
        }
    }

    /**
     * The pair holds the organization id first and its name second. The name is quoted inside the
     * formatted message, and the note is appended after a blank line.
     */
    private fun showJoinDialog(organization: Pair<Int, String>?) {
        organization?.let {
            AlertDialog.Builder(this)
                    .setTitle(R.string.join_organization_title)
                    .setMessage("${getString(R.string.join_organization_message, "\"${it.second}\"")}\n\n" +
                            getString(R.string.join_organization_note))
                    .setPositiveButton(R.string.join) { dialog, id -> onJoinConfirmed(it, dialog, id) }
                    .setNegativeButton(android.R.string.cancel, this::onJoinCancelled)
                    .show()
        }
    }

    /**
     * Only the id is used; the dialog closes itself after the button press, and joinOrganization
     * stores the id and navigates away.
     */
    private fun onJoinConfirmed(organization: Pair<Int, String>, dialog: DialogInterface, id: Int) {
        viewmodel.joinOrganization(this, organization.first)
    }

    private fun onJoinCancelled(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    private fun onFavouriteClick(view: View) {
        viewmodel.addFavourite()
    }

    /**
     * LOADING and SUCCESS both hide the join button so it cannot be pressed again while a request
     * runs or after it succeeds. ERROR shows the Resource message and brings the button back for
     * another try.
     */
    private fun handleFavouriteState(resource: Resource<Unit>?) {
        resource?.apply {
            when (status) {
                Status.SUCCESS -> {
                    findViewById<Button>(R.id.joinButton).visibility = View.INVISIBLE
                }

                Status.LOADING -> {
                    findViewById<Button>(R.id.joinButton).visibility = View.INVISIBLE
                }

                Status.ERROR -> {
                    Toast.makeText(this@OrganizationDetailActivity,
                            message,
                            Toast.LENGTH_LONG).show()
                    findViewById<Button>(R.id.joinButton).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * SUCCESS stops the spinner and shows the list through a new TournamentAdapter, treating a
     * null list as empty. LOADING starts the spinner. ERROR stops it, marks the state empty and
     * toasts the Resource message.
     */
    private fun handleTournaments(resource: Resource<List<Tournament>>?) {
        resource?.apply {
            when (status) {
                Status.SUCCESS -> {
                    val list = data
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    if (list == null) {
                        setEmptyState(true); return
                    } else {
                        setEmptyState(list.isEmpty())
                        findViewById<RecyclerView>(R.id.tournamentsRecyclerView).apply {
                            layoutManager = LinearLayoutManager(context)
                            addItemDecoration(DividerItemDecoration(context))
                            setHasFixedSize(true)
                            adapter = TournamentAdapter(list)
                        }
                    }
                }

                Status.LOADING -> findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

                Status.ERROR -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    setEmptyState(true)
                    Toast.makeText(this@OrganizationDetailActivity, message, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_detail)

        viewmodel = ViewModelProviders.of(this).get(OrganizationDetailViewModel::class.java)

        // Set before the observers below are attached, so the organization observer gets this
        // value once the activity starts. Because the ViewModel outlives a recreated activity,
        // this also sets the value again after rotation.
        viewmodel.organizationLiveData.value = intent.getParcelableExtra("ORGANIZATION_EXTRA")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Swaps the collapsing toolbar title: it shows the organization name only while the app
        // bar is fully collapsed and a blank title otherwise.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var showingTitle = true
            // -1 marks the range as not yet read; the range is cached from the first offset event.
            private var totalScrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. For a range of 300, an offset of -300 gives 0 and shows the name.
                if (totalScrollRange + verticalOffset == 0) {
                    viewmodel.organizationLiveData.value?.let {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title = it.name
                    }
                    showingTitle = true
                } else if (showingTitle) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title = " "
                    showingTitle = false
                }
            }
        })

        // Pull-to-refresh is turned off; the layout only serves as a loading spinner driven by
        // handleTournaments.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        findViewById<Button>(R.id.joinButton).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this,
                R.drawable.ic_join), null, null, null)
        Glide.with(this@OrganizationDetailActivity)
                .load(R.drawable.organization_background)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(findViewById<ImageView>(R.id.organizationBackground))

        viewmodel.organizationLiveData.observe(this, Observer {
            updateOrganization(it)
        })

        viewmodel.tournamentsLiveData.observe(this, Observer {
            handleTournaments(it)
        })

        viewmodel.favouriteLiveData.observe(this, Observer {
            handleFavouriteState(it)
        })

        // Fires after a successful favourite request, carrying the id and name used by the join
        // dialog.
        viewmodel.joinEvent.observe(this, Observer {
            showJoinDialog(it)
        })

        findViewById<Button>(R.id.joinButton).setOnClickListener {
            onFavouriteClick(it)
        }
    }

    /**
     * The Up arrow finishes the activity, and the event still goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setEmptyState(isEmpty: Boolean) {
    }
}
