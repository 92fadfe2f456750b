package com.norrinor.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.norrinor.activity.FragmentActivity
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.GalleryEntityType
import com.norrinor.forzapescaraleague.R
import com.norrinor.`object`.Tournament
import com.norrinor.`object`.TournamentBtn
import com.norrinor.stream.network.StreamType
import com.norrinor.stream.page.StreamPageFragment
import it.mirkocazzolla.mclibmodule.rest.RestClient

/**
 * A tournament's home (args TOURNAMENT_ID, optional LOAD_PAGE): its title, badge and follow state, and one
 * button per page of its config, each opening that page below the toolbar in place of the home's content (back returns
 * to the home); LOAD_PAGE names a page to open at once.
 */
class TournamentHomeFragment : LegacyRestFragment() {

    private var tournamentId = 0
    private var loadPage: String? = null
    var tournament: Tournament? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tournamentId = requireArguments().getInt("TOURNAMENT_ID", 0)
        loadPage = requireArguments().getString("LOAD_PAGE")
        setScreenName("TournamentHome")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_tournament_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tournament's toolbar is the host's action bar, which its table pages title
        (requireActivity() as FragmentActivity).setSupportActionBar(view.requireViewById(R.id.toolbar))
        requireFragmentManager().addOnBackStackChangedListener(pageListener)
        val url = RestClient.replaceParam(getString(R.string.ep_tournament), ":id", tournamentId.toString())
        callRest(url, "REST_TOURNAMENT", (requireActivity() as FragmentActivity).buildAuthHeaders())
    }

    override fun onRestSuccess(msg: Message) {
        val t = Tournament(restResult.getJSONObject("tournament"))
        tournament = t
        val view = requireView()
        view.requireViewById<TextView>(R.id.tournament_title).text = t.title
        (activity as FragmentActivity).supportActionBar?.title = t.title
        view.requireViewById<TextView>(R.id.tournament_follow).setText(if (t.isFollowing) R.string.tournament_following else R.string.tournament_not_following)
        Glide.with(this).load(t.badge).into(view.requireViewById<ImageView>(R.id.tournament_badge))
        val buttons = view.requireViewById<LinearLayout>(R.id.tournament_buttons)
        buttons.removeAllViews()
        t.buttons.orEmpty().forEach { btn ->
            buttons.addView(Button(context).apply {
                text = btn.title
                tag = btn.id
                setOnClickListener { openPage(btn) }
            })
        }
        loadPage?.let { page -> t.buttons?.let { t.getButton(page) }?.let { openPage(it) } }
        loadPage = null
    }

    override fun onDestroyView() {
        requireFragmentManager().removeOnBackStackChangedListener(pageListener)
        super.onDestroyView()
    }

    override fun onRestError(msg: Message) = (activity as FragmentActivity).showError()

    override fun onRestFailure(msg: Message) = (activity as FragmentActivity).showError()

    /** Opens the page that [btn] names: news, galleries, or else a standings / stat table of that type. */
    fun openPage(btn: TournamentBtn) {
        val t = tournament ?: return
        val host = requireActivity() as FragmentActivity
        when (btn.type) {
            "gallery" -> Navigator(host).navigateToGalleryList(host, GalleryEntityType.TOURNAMENT, t.id)
            "news" -> showPage(StreamPageFragment.newInstance(StreamType.TOURNAMENT_NEWS, null, t.id))
            else -> showPage(tableFragment(t, btn))
        }
    }

    private fun showPage(page: Fragment) =
            requireFragmentManager().beginTransaction().add(R.id.tournament_page, page).addToBackStack(null).commit()

    /** The home's content shows while no page stands in tournament_page; then the toolbar is the home's again. */
    private val pageListener = FragmentManager.OnBackStackChangedListener {
        val noPage = requireFragmentManager().findFragmentById(R.id.tournament_page) == null
        requireView().requireViewById<View>(R.id.tournament_content).visibility = if (noPage) View.VISIBLE else View.GONE
        if (noPage) (activity as FragmentActivity).supportActionBar?.apply { title = tournament?.title; subtitle = null }
    }

    private fun tableFragment(t: Tournament, btn: TournamentBtn): Fragment {
        // The groups are the rounds, after the whole tournament (-1); with one group there is nothing to choose
        val ids = if ((t.groupIds?.size ?: 0) > 1) intArrayOf(-1, *t.groupIds) else intArrayOf(-1)
        val titles = t.getGroupNames(ids, getString(R.string.all_rounds))
        return TeamTableFragment().apply {
            arguments = Bundle().apply {
                putInt("TOURNAMENT_ID", t.id)
                putString("TYPE", btn.type)
                putString("TITLE", btn.title)
                putInt("ROUND_ID", -1)
                putIntArray("ROUND_ARRAY_ID", ids)
                putStringArray("ROUND_ARRAY_TITLE", titles)
                if (btn.statId >= 0) putInt("BUTTON_ID", btn.statId)
            }
        }
    }
}
