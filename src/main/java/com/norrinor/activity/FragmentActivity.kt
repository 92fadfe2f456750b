/*
 * Hosts a single fragment in the fragment_box container, chosen by a negative long that the
 * launching intent carries under FRAGMENT_TARGET_KEY. onCreate first injects dependencies, then
 * sets the layout and theme and reads the resource flags. It then configures the REST client with
 * app, version, white-label and auth headers before it dispatches the target. The class also
 * answers PostActionListener callbacks, of which only the news click acts, and exposes one
 * process-wide Otto bus through its companion.
 */
package com.norrinor.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.widget.Toast
import com.norrinor.application.NorrinorApp
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.Match
import com.norrinor.core.models.News
import com.norrinor.core.models.Suggestion
import com.norrinor.core.utils.AppState
import com.norrinor.fragment.ListMatchFragment
import com.norrinor.fragment.MatchFragment
import com.norrinor.fragment.SettingsFragment
import com.norrinor.fragment.TournamentHomeFragment
import com.norrinor.forzapescaraleague.R
import com.norrinor.stream.StreamFragment
import com.norrinor.stream.listeners.PostActionListener
import com.norrinor.ui.admin.team.list.AdminTeamsListFragment
import com.norrinor.ui.info.InfoPageFragment
import com.norrinor.ui.player.PlayerCareerFragmentBuilder
import com.norrinor.ui.search.SearchFragment
import com.norrinor.ui.shared.playerForm.PlayerFormFragmentBuilder
import com.norrinor.core.utils.FirebaseAnalyticsHelper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import it.mirkocazzolla.mclibmodule.activity.RestActivity
import javax.inject.Inject

class FragmentActivity : RestActivity(), PostActionListener {
    // Properties
    private var whiteLabelName: String? = null
    @JvmField
    var whiteLabel: Boolean = false
    @JvmField
    var advEnabled: Boolean = false


    // Dependencies
    @Inject
    lateinit var analyticsHelper: FirebaseAnalyticsHelper

    @Inject
    lateinit var appState: AppState

    @Inject
    lateinit var navigator: Navigator


    // Initialization
    private fun loadConfig() {
        // Must be filled before setupRestClient, which adds the WHITELABEL header only when this
        // is non-null.
        whiteLabelName = getString(R.string.white_label_name)
        whiteLabel = resources.getBoolean(R.bool.is_whitelabel)
        resources.getBoolean(R.bool.news_on)
        advEnabled = resources.getBoolean(R.bool.adv_enable)
    }

    /**
     * Matches target against the companion constants. Streaming replaces the contents of
     * fragment_box while the other targets add to it, and each branch copies the intent extras it
     * needs into the new fragment's arguments. For example, target -10900 with MATCH_ID 42 builds
     * a MatchFragment whose args hold MATCH_ID 42.
     */
    private fun openTargetFragment(target: Long) {
        if (target == FRAGMENT_STREAMING) {
            replaceFragment(StreamFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_SEARCH) {
            addFragment(SearchFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_SEARCH_TEAM_BY_INVITATION) {
            // No fragment is opened for this target
        } else if (target == FRAGMENT_PLAYER_STATS) {
            // With no organization info, nothing is added and the container stays empty.
            val userInfo = appState.organizationInfo
            if (userInfo != null) {
                val userId = userInfo.userId
                addFragment(PlayerCareerFragmentBuilder().userId(userId).build(), R.id.fragment_box)
            }

        } else if (target == FRAGMENT_TEAMS_ADMIN_LIST) {
            addFragment(AdminTeamsListFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_MATCH_LIST) {
            addFragment(ListMatchFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_SETTINGS) {
            addFragment(SettingsFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_MATCH_DETAIL) {
            // A missing MATCH_ID reads as 0 and is passed on unchanged.
            val matchId = intent.getIntExtra("MATCH_ID", 0)

            val matchFragment = MatchFragment()

            val args = Bundle()
            args.putInt("MATCH_ID", matchId)
            matchFragment.arguments = args

            addFragment(matchFragment, R.id.fragment_box)

        } else if (target == FRAGMENT_INFO) {
            addFragment(InfoPageFragment(), R.id.fragment_box)

        } else if (target == FRAGMENT_FORM_PLAYER) {
            // A missing USER_ID reads as 0; the activity then closes instead of showing a form
            // with no user.
            var userId = intent.getIntExtra("USER_ID", 0)
            if(userId == 0) {
                finish()
                return
            }

            addFragment(PlayerFormFragmentBuilder().userId(userId).build(), R.id.fragment_box)

        } else if (target == FRAGMENT_TOURNAMENT_BY_ID) {
            val tournamentId = intent.getIntExtra("TOURNAMENT_ID", 0)
            // May be null when the extra is absent, and the null is stored as is. The CURRENT
            // branch below differs only in leaving this key out.
            val pageLoad = intent.getStringExtra("LOAD_PAGE")

            val tournamentFragment = TournamentHomeFragment()

            val args = Bundle()
            args.putInt("TOURNAMENT_ID", tournamentId)
            args.putString("LOAD_PAGE", pageLoad)
            tournamentFragment.arguments = args

            addFragment(tournamentFragment, R.id.fragment_box)

        } else if (target == FRAGMENT_TOURNAMENT_CURRENT) {
            val tournamentId = intent.getIntExtra("TOURNAMENT_ID", 0)

            val tournamentFragment = TournamentHomeFragment()

            val args = Bundle()
            args.putInt("TOURNAMENT_ID", tournamentId)
            tournamentFragment.arguments = args

            addFragment(tournamentFragment, R.id.fragment_box)
        }
    }

    /**
     * Builds the default headers once at creation. The Authorization token is the one AppState
     * holds at this moment.
     */
    private fun setupRestClient() {
        val headers = HashMap<String, String>()
        headers["APP"] = "Android"
        headers["VERSION"] = version

        if (whiteLabelName != null) {
            headers["WHITELABEL"] = whiteLabelName!!
        }
        if (appState.isLoggedIn()) {
            headers["Authorization"] = appState.token()
        }

        // Throws ClassCastException if the application class is not NorrinorApp.
        val norrinorApp = this.application as NorrinorApp
        setupRest(norrinorApp.getApiBaseUrl(), headers)
    }


    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes right after super. Both setupRestClient and openTargetFragment read the
        // lateinit appState, which would throw if it were read before injection.
        super.onCreate(savedInstanceState)

        // Dependency Injection
        injectDependencies()

        setContentView(R.layout.activity_fragment)

        // ThemeManager
        applyTheme(R.style.AppTheme)

        // Runs before setupRestClient because that step reads whiteLabelName.
        loadConfig()

        // Startup
        setupRestClient()

        // Target
        val target = intent.getLongExtra(FRAGMENT_TARGET_KEY, 0)

        // A missing extra reads as 0 and any value of 0 or more throws, so callers must always
        // pass one of the negative constants. A negative value that matches no constant opens
        // nothing and leaves the box empty. A recreated activity gets its fragment back from the
        // saved state, so it is opened only on a fresh start.
        if (target < 0) { if (savedInstanceState == null) openTargetFragment(target) } else throw RuntimeException("Invalid FRAGMENT_TARGET: $target")
    }


    // Network
    fun buildAuthHeaders(): HashMap<String, String> {
        // Returns a fresh map holding only Authorization when logged in, and an empty map
        // otherwise; it omits the APP, VERSION and WHITELABEL headers that setupRestClient sends.
        val headers = HashMap<String, String>()

        if (appState.isLoggedIn()) {
            headers["Authorization"] = appState.token()
        }

        return headers
    }


    /** Offers [url] to the apps that share text, with [title] as the subject. */
    fun shareLink(title: String, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url)
        // The chooser's title reuses the share subject.
        startActivity(Intent.createChooser(send, title))
    }

    fun showError() {
        // Shows the network_error string as a long toast on this activity.
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
    }


    // DI
    private fun injectDependencies() {
        // Fills the @Inject fields above from the app-wide component.
        val app = application as NorrinorApp
        app.appComponent.inject(this)
    }


    // Communicate
    override fun onMatchClick(match: Match) {

    }

    override fun onNewsClick(news: News) {
        // Hands only the news id to the navigator, with this activity as the starting context.
        navigator.navigateToNews(this, news.id)
    }

    override fun onSuggestionClick(suggestion: Suggestion) {

    }

    override fun onGalleryClick(gallery: Gallery) {

    }

    override fun onResponseMessage(message: Message?) {

    }

    override fun onLoadingStateChanged(isHideOrFull: Boolean) {

    }

    override fun onErrorMessage(message: Message?) {

    }

    override fun onFailureMessage(message: Message?) {

    }

    /**
     * Every target constant is negative so that it passes the check in onCreate, and each must
     * stay distinct because openTargetFragment matches the first equal value.
     */
    companion object {
        // Constants
        const val FRAGMENT_STREAMING = -10100L
        const val FRAGMENT_SEARCH = -10200L
        const val FRAGMENT_SEARCH_TEAM_BY_INVITATION = -10300L
        const val FRAGMENT_PLAYER_STATS = -10400L
        const val FRAGMENT_TEAMS_ADMIN_LIST = -10500L
        const val FRAGMENT_MATCH_LIST = -10600L
        const val FRAGMENT_SETTINGS = -10700L
        const val FRAGMENT_MATCH_DETAIL = -10900L
        const val FRAGMENT_FORM_PLAYER = -11100L
        const val FRAGMENT_INFO = -11200L
        const val FRAGMENT_TOURNAMENT_BY_ID = -11300L
        const val FRAGMENT_TOURNAMENT_CURRENT = -11400L

        /**
         * ThreadEnforcer.ANY lets any thread post or register. Being static, this one bus lives
         * for the whole process and is shared by every instance of this activity.
         */
        private val bus = Bus(ThreadEnforcer.ANY)
        /**
         * Callers must store the target as a Long. An Int extra under this key makes getLongExtra
         * return the default 0, and onCreate then throws.
         */
        val FRAGMENT_TARGET_KEY = "FRAGMENT_TARGET"

        @JvmStatic
        val sharedBus: Bus
            get() {
                return bus
            }

        init {
            bus.register(bus)
        }
    }
}
