/*
 * Runs the home screen shown after login: it hosts a StreamFragment, builds a navigation drawer
 * whose account header lists the user's organizations, and sends taps on feed items, suggestions,
 * drawer entries and notification intents to other screens. onCreate checks the session, sets up
 * the toolbar, subscribes to the view model's actions and builds the drawer. onResume asks the
 * view model to load organization info whenever it is missing, and the SHOW_ORG_CONTENT action
 * then adds the organization-dependent drawer items and swaps in the feed fragment. Switching
 * organization clears organizationInfo, raises a flag and calls recreate(); the flag travels
 * through the saved instance state so the new instance reopens the drawer. Drawer entries use
 * fixed negative Long identifiers that setupDrawer, updateDrawerItems and openDrawerItem must
 * agree on.
 */
package com.norrinor.activity.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.norrinor.activity.FragmentActivity
import com.norrinor.application.NorrinorApp
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.IdTitle
import com.norrinor.core.models.Match
import com.norrinor.core.models.News
import com.norrinor.core.models.Suggestion
import com.norrinor.core.models.SuggestionTypes
import com.norrinor.core.models.User
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.TooltipManager
import com.norrinor.extensions.isOrganizationFlavor
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.resultModels.notification.Notification
import com.norrinor.stream.StreamFragment
import com.norrinor.stream.listeners.PostActionListener
import com.norrinor.ui.committee.CommitteeChoiceDialog
import com.norrinor.ui.tournament.list.TournamentListActivity
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem
import com.mikepenz.materialdrawer.model.SectionDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import it.sephiroth.android.library.tooltip.Tooltip
import org.parceler.Parcels
import javax.inject.Inject

/**
 * Acts as the PostActionListener for feed taps, opening a news, gallery or match detail screen or
 * handling a suggestion.
 */
class HomeActivity: AppCompatActivity(), PostActionListener {

	/**
	 * Filled by injectDependencies at the start of onCreate; reading this field or navigator
	 * before that call throws.
	 */
	@Inject
	lateinit var appState: AppState

	@Inject
	lateinit var navigator: Navigator

	private lateinit var viewModel: HomeActivityViewModel

	/**
	 * Null until setupDrawer runs, which is why updateAccountHeader and updateDrawerItems use safe
	 * calls or return early.
	 */
	private var accountHeader: AccountHeader? = null
	private var drawer: Drawer? = null

	/**
	 * Set to true just before recreate() after an organization switch, then written to the saved
	 * state so the recreated instance can reopen the drawer.
	 */
	private var changingOrganization = false

	// PostActionListener Methods

	override fun onNewsClick(news: News) { navigator.navigateToNews(this, news.id) }

	override fun onGalleryClick(gallery: Gallery) { navigator.navigateToGallery(this, gallery.id) }

	override fun onMatchClick(match: Match) {
		val intent = Intent(this, FragmentActivity::class.java)
		// The same fragment type handleNotification uses for MATCH notifications.
		intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_MATCH_DETAIL)
		intent.putExtra("MATCH_ID", match.id)
		startActivity(intent)
	}

	/**
	 * COMPLETE_PLAYER_PROFILE opens the player form only when a user is loaded; any other
	 * suggestion type is ignored.
	 */
	override fun onSuggestionClick(suggestion: Suggestion) {
		when (suggestion.type) {
			SuggestionTypes.COMPLETE_PLAYER_PROFILE -> {
				appState.user?.let {user ->
					val intent = Intent(this, FragmentActivity::class.java)
					intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_FORM_PLAYER)
					intent.putExtra("USER_ID", user.id)
					startActivity(intent)
				}
			}

			SuggestionTypes.FOLLOW_TOURNAMENT -> {
				// Reuses the drawer routing: -10300 is the tournaments drawer item, which opens
				// TournamentListActivity.
				openDrawerItem(-10300)
			}

			else -> {}
		}
	}

	// End I/F methods

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Must precede the session check, because navigator is used when that check fails.
		injectDependencies()

		setContentView(R.layout.activity_home)

		viewModel = ViewModelProviders.of(this)[HomeActivityViewModel::class.java]

		// Without a session, a user or at least one organization the home screen cannot be built;
		// the return stops setupDrawer, which dereferences appState.user with !!.
		if (!viewModel.appState.isLoggedIn() || viewModel.appState.user == null || viewModel.appState.organizations.isEmpty()) {
			navigator.navigateToSplashScreen(this)
			finish()
			return
		}

		setSupportActionBar(findViewById<Toolbar>(com.norrinor.R.id.toolbar))

		supportActionBar?.let {
			it.title = viewModel.findSelectedOrganization().name
		}

		// Observing with the activity as owner means actions are only delivered once it is
		// started, so setupDrawer has already built the drawer by then.
		viewModel.actions.observe(this) {action ->
			when (action) {
				HomeActivityActions.SHOW_ORG_CONTENT -> {
					// Inserts items after the tournaments entry on every SHOW_ORG_CONTENT; the
					// drawer must already exist or the call does nothing.
					updateDrawerItems()

					val transaction = supportFragmentManager.beginTransaction()

					val fragment = StreamFragment()

					val bundle = Bundle()
					// The fragment shows news unless organization info explicitly says not to; a
					// null organizationInfo counts as true.
					bundle.putBoolean("SHOW_NEWS", appState.organizationInfo?.showNews ?: true)
					fragment.arguments = bundle

					transaction.replace(R.id.fragment_box, fragment).commit()
				}

				HomeActivityActions.SHOW_COMMITTEE_DIALOG -> {
					showCommitteeDialog()
				}

				HomeActivityActions.GOTO_SPLASH -> {
					navigator.navigateToSplashScreen(this)
					finish()
				}

				else -> {}
			}
		}

		setupDrawer()
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		// True only when the state was saved during an organization switch; the field is reset and
		// the drawer is opened after a 1000 ms delay.
		if (savedInstanceState.getBoolean("FROM_CHANGE_ORG", false)) {
			changingOrganization = false
			Handler().postDelayed({
				drawer?.openDrawer()
			}, 1000L)
		}

		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onResume() {
		super.onResume()
		// The session is checked again on every resume, since logout elsewhere would otherwise
		// leave this screen active.
		if (!appState.isLoggedIn()) {
			navigator.navigateToSplashScreen(this)
			finish()
			return
		}

		// organizationInfo is null on first load and after an organization switch, which clears it
		// before recreate().
		if (appState.isLoggedIn() && appState.user != null && appState.organizationInfo == null) {
			viewModel.loadOrganizationInfo()
		}

		// Rebuilt on every resume so the organization list and selection match appState.
		updateAccountHeader()

		// Runs last, after the header is refreshed, so any screen it opens sits above a fully set
		// up home screen.
		handleIntentNotification()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putBoolean("FROM_CHANGE_ORG", changingOrganization)
		super.onSaveInstanceState(outState)
	}

	fun injectDependencies() {
		(application as NorrinorApp).appComponent.inject(this)
	}

	/**
	 * In the organization flavor, this replaces the header profiles with one entry per
	 * organization, using the organization id as identifier and marking the selected one.
	 * Otherwise it adds a profile showing the user photo.
	 */
	private fun updateAccountHeader() {
		if (isOrganizationFlavor()) {
			val organizations = appState.organizations
			val selectedOrg = viewModel.findSelectedOrganization()

			val drawerItemList = mutableListOf<IProfile<*>>()
			for (org in organizations) {
				val item = ProfileDrawerItem()
						.withName(org.name)
						.withTypeface(Typeface.DEFAULT_BOLD)
						.withIcon(org.photo)
						.withSetSelected(org.id == selectedOrg.id)
						.withIdentifier(org.id.toLong())
				drawerItemList.add(item)
			}

			val item = ProfileSettingDrawerItem()
					.withName(R.string.manage_organizations)
					.withIcon(R.drawable.drawernav_08)
					.withSelectable(false)
					.withIdentifier(-10000)
			// Placed at index 0 so the manage entry comes first; its identifier -10000 is what the
			// header listener in setupDrawer routes to the organization chooser.
			drawerItemList.add(0, item)

			accountHeader?.setProfiles(drawerItemList)
		}
		else {
			accountHeader?.let {
				val item = ProfileSettingDrawerItem()
						.withIcon(appState.user!!.photo)
						.withSelectable(false)
				it.addProfiles(item)
			}
		}

		// The header sets its own click again whenever its profiles change, so this one follows them
		accountHeader?.view?.findViewById<View>(R.id.material_drawer_account_header)?.setOnClickListener {
			// Clicking the header opens the organization list only in the organization flavor, and
			// marks the change-organization tooltip as no longer to be shown.
			if (isOrganizationFlavor()) {
				accountHeader?.toggleSelectionList(this)

				TooltipManager.TooltipType.CHANGE_ORGANIZATION.disableShow()
			}
		}
	}

	/**
	 * Adds the organization dependent items (career, pages, admin section) after the tournaments item
	 */
	private fun updateDrawerItems() {
		// Returns silently when the drawer, organization info or user is missing, leaving the
		// drawer with only its fixed items.
		val drawer = drawer ?: return

		val info = appState.organizationInfo ?: return
		val user = appState.user ?: return

		// Each insert uses ++position so the items follow the tournaments entry in order; with
		// tournaments at position p, career goes to p+1, the divider to p+2 and the first page to
		// p+3.
		var position = drawer.getPosition(-10300L)

		if (info.careerCount > 0) {
			val item: IDrawerItem<*, *> = PrimaryDrawerItem()
					.withName(R.string.my_career)
					.withIcon(R.drawable.ic_drw_career_medal_black_32dp)
					.withSetSelected(false)
					.withIdentifier(-10400)
			drawer.addItemAtPosition(item, ++position)
		}

		// The divider separates pages from the items above and appears only when at least one page
		// exists.
		if (appState.idTitles.isNotEmpty()) {
			drawer.addItemAtPosition(DividerDrawerItem(), ++position)
		}

		// Page items have no identifier; the IdTitle tag is what the drawer click listener uses to
		// open the page.
		for (page in appState.idTitles) {
			val item: IDrawerItem<*, *> = PrimaryDrawerItem()
					.withName(page.title)
					.withTag(page)
					.withSetSelected(false)
			drawer.addItemAtPosition(item, ++position)
		}

		val canManageTeam = user.hasPermission(User.UserPermissions.MANAGE_TEAM)
		val canManageMatches = user.hasPermission(User.UserPermissions.NEXT_MATCHES)

		// The admin section header appears only if the user holds at least one of the two
		// permissions.
		if (canManageTeam || canManageMatches) {
			val section: IDrawerItem<*, *> = SectionDrawerItem()
					.withName(R.string.admin)
					.withIdentifier(-1200)
			drawer.addItemAtPosition(section, ++position)

			if (canManageTeam) {
				val item: IDrawerItem<*, *> = PrimaryDrawerItem()
						.withName(R.string.tt_team)
						.withIcon(R.drawable.drawernav_11_32dp)
						.withSetSelected(false)
						.withIdentifier(-10500)
				drawer.addItemAtPosition(item, ++position)
			}

			if (canManageMatches) {
				val item: IDrawerItem<*, *> = PrimaryDrawerItem()
						.withName(R.string.drawer_matches)
						.withIcon(R.drawable.dn_matches)
						.withSetSelected(false)
						.withIdentifier(-10600)
				drawer.addItemAtPosition(item, ++position)
			}
		}
	}

	/**
	 * Builds the account header first, then the drawer with fixed entries: newsfeed, search,
	 * tournaments, divider, settings, info and logout. Organization-dependent entries are added
	 * later by updateDrawerItems.
	 */
	private fun setupDrawer() {
		val organization = viewModel.findSelectedOrganization()

		val user = appState.user!!

		val builder = AccountHeaderBuilder()
				.withActivity(this)
				.withHeaderBackground(R.drawable.bgdrawer)
				.withSelectionFirstLine(user.name)
				.withSelectionSecondLine(if (isOrganizationFlavor()) organization.name else "")

		if (isOrganizationFlavor()) {
			// -10000 opens the organization chooser. A different organization id is stored,
			// organizationInfo is cleared so onResume reloads it, and the activity is recreated.
			// Picking the current one returns true to mark the event consumed; every other case
			// returns false.
			builder.withOnAccountHeaderListener {_, profile, _ ->
				if (profile.identifier == -10000L) {
					navigator.navigateToOrganizationChooser(this)
				}
				else {
					if (appState.selectedOrganizationId() != profile.identifier.toInt()) {
						appState.setSelectedOrganizationId(profile.identifier.toInt())
						appState.organizationInfo = null
						changingOrganization = true
						recreate()
					}
					else {
						return@withOnAccountHeaderListener true
					}
				}
				return@withOnAccountHeaderListener false
			}
		}
		else {
			// Outside the organization flavor there is only one profile, so the header's selection
			// list is turned off.
			builder.withSelectionListEnabled(false)
		}

		accountHeader = builder.build()

		var newsfeedDrawerItem: IDrawerItem<*, *> = PrimaryDrawerItem()
				.withName(R.string.drawer_newsfeed)
				.withIcon(R.drawable.drawernav_04)
				.withIdentifier(-10100)

		var searchDrawerItem: IDrawerItem<*, *> = PrimaryDrawerItem()
				.withName(R.string.mc_search)
				.withIcon(R.drawable.ic_search_black_24dp)
				.withSetSelected(false)
				.withIdentifier(-10200)

		var tournamentsDrawerItem: IDrawerItem<*, *> = PrimaryDrawerItem()
				.withName(R.string.drawer_tournaments)
				.withIcon(R.drawable.drawernav_01)
				.withSetSelected(false)
				.withIdentifier(-10300)

		val drawerItemsList = mutableListOf<IDrawerItem<*, *>>(newsfeedDrawerItem, searchDrawerItem, tournamentsDrawerItem)

		var item: IDrawerItem<*, *> = DividerDrawerItem()
				.withIdentifier(-11000)
		drawerItemsList.add(item)

		item = PrimaryDrawerItem()
				.withName(R.string.drawer_settings)
				.withIcon(R.drawable.drawernav_08)
				.withSetSelected(false)
				.withIdentifier(-10700)
		drawerItemsList.add(item)

		item = PrimaryDrawerItem()
				.withName(R.string.mc_info)
				.withIcon(R.drawable.ic_information_outline_black_24dp)
				.withSetSelected(false)
				.withIdentifier(-11200)
		drawerItemsList.add(item)

		item = PrimaryDrawerItem()
				.withName(R.string.drawer_logout)
				.withIcon(R.drawable.drawernav_09)
				.withSetSelected(false)
				.withIdentifier(-10800)
		drawerItemsList.add(item)

		val drawerBuilder = DrawerBuilder()
			.withActivity(this)
			.withActionBarDrawerToggleAnimated(true)
			.withHasStableIds(true)
			.withItemAnimator(AlphaCrossFadeAnimator())
			.addDrawerItems(*drawerItemsList.toTypedArray())
			.withOnDrawerItemClickListener {_, _, drawerItem ->
				openDrawerItem(drawerItem.identifier)
				// The safe cast skips every item except pages, which are the only items tagged
				// with an IdTitle.
				if ((drawerItem.tag as? IdTitle)?.id != null) {
					navigator.navigateToPage(this, (drawerItem.tag as IdTitle).id)
				}
				false
			}
			.withOnDrawerListener(object : Drawer.OnDrawerListener {
				override fun onDrawerOpened(drawerView: View) {
					if (isOrganizationFlavor()) {
						showOrganizationTooltip(drawerView)
					}
				}

				override fun onDrawerClosed(drawerView: View) {
				}

				override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
				}
			})

		accountHeader?.let {
			drawerBuilder.withAccountHeader(it)
		}

		// The toolbar is attached only when the layout has one, which gives the drawer its toolbar
		// toggle.
		if (findViewById<Toolbar>(com.norrinor.R.id.toolbar) != null) {
			drawerBuilder.withToolbar(findViewById<Toolbar>(com.norrinor.R.id.toolbar))
		}

		drawer = drawerBuilder.build()
	}

	private fun showOrganizationTooltip(drawerView: View) {
		TooltipManager.show(TooltipManager.TooltipType.CHANGE_ORGANIZATION,
								this,
								drawerView.findViewById(R.id.material_drawer_account_header_text_switcher),
								Tooltip.Gravity.TOP,
								textResId = R.string.tooltip_change_organization)
	}

	/**
	 * Maps drawer identifiers to screens. The ids in the second branch go straight into
	 * FRAGMENT_TARGET_KEY, so FragmentActivity must read them as targets. Any id not listed here,
	 * such as newsfeed -10100 or page items, does nothing.
	 */
	private fun openDrawerItem(itemId: Long) {
		when(itemId) {
			-10300L -> {
				val intent = Intent(this, TournamentListActivity::class.java)
				startActivity(intent)
			}

			-10200L, -10400L, -10500L, -10600L, -11200L, -10700L -> {
				val intent = Intent(this, FragmentActivity::class.java)
				intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, itemId)
				startActivity(intent)
			}

			-10800L -> {
				AlertDialog.Builder(this)
						.setMessage(R.string.mc_exit_msg)
						.setPositiveButton(R.string.mc_exit) { dialog, _ ->
							dialog.dismiss()
							// State is cleared before going to the splash screen, so the onCreate
							// guard there sees a logged-out user.
							appState.logout()
							navigator.navigateToSplashScreen(this)
							finish()
						}
						.setNegativeButton(R.string.mc_no) { dialog, _ ->
							dialog.dismiss()
						}
						.create()
						.show()
			}

			-70000L -> {
				// Clears every stored tooltip show count and confirms with a short toast.
				TooltipManager.resetAllShowCounts()
				Toast.makeText(this, "Tooltip Reset", Toast.LENGTH_SHORT).show()
			}
		}
	}

	/**
	 * Display the committee choice dialog for the selected organization
	 */
	private fun showCommitteeDialog() {
		// The dialog receives the selected organization id so it can show that organization's
		// committees.
		CommitteeChoiceDialog.newInstance(appState.selectedOrganizationId())
				.show(supportFragmentManager, "committee_choice_dialog")
	}

	private fun handleNotification(notification: Notification) {
		// Notifications without an organization id are not handled in this flavor
		if (isOrganizationFlavor() && notification.organizationId == 0) {
			return
		}

		// Only news, album, match and statement notifications open a screen; other actions are
		// ignored.
		when (notification.action) {
			Notification.Companion.Action.NEWS -> navigator.navigateToNews(this, notification.entityId)
			Notification.Companion.Action.ALBUM -> navigator.navigateToGallery(this, notification.entityId)

			Notification.Companion.Action.MATCH -> {
				val intent = Intent(this, FragmentActivity::class.java)
				intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_MATCH_DETAIL)
				intent.putExtra("MATCH_ID", notification.entityId)
				startActivity(intent)
			}

			Notification.Companion.Action.STATEMENT -> {
				val intent = Intent(this, FragmentActivity::class.java)
				intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_TOURNAMENT_BY_ID)
				intent.putExtra("TOURNAMENT_ID", notification.entityId)
				// Makes the tournament screen open on its statement page rather than its default
				// page.
				intent.putExtra("LOAD_PAGE", "statement")
				startActivity(intent)
			}

			else -> {}
		}
	}

	/**
	 * Look for an notification if got one then handle it accordingly
	 */
	private fun handleIntentNotification() {
		if (intent != null) {
			// The notification comes as a Parceler-wrapped Parcelable in the activity's intent and
			// is unwrapped here.
			val notification: Notification? = Parcels.unwrap(intent.getParcelableExtra<Parcelable>(
					Notification.parcelKey))

			// onResume runs this on every resume with the same intent, so removing the extra keeps
			// a notification from being opened again.
			if (notification != null) {
				handleNotification(notification)

				// Mark the notification as handled
				intent.removeExtra(Notification.parcelKey)
			}
		}
	}
}
