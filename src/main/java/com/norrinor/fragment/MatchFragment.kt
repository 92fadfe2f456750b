/*
 * Fetches one match from ep_match, with ":id" replaced by MATCH_ID and the host's auth headers
 * sent, and fills the header views from the returned "match" object. The parsed Match is kept in
 * match, which others can read but only this class sets. When the response holds a non-empty
 * "sets" array, a SetsFragment child is put into match_sets_box with the raw sets JSON, both team
 * names and both scores; otherwise that box is left untouched. Errors and failures show the host's
 * error screen.
 */
package com.norrinor.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norrinor.activity.FragmentActivity
import com.norrinor.forzapescaraleague.R
import com.norrinor.`object`.Match
import com.norrinor.`object`.Team
import it.mirkocazzolla.mclibmodule.rest.RestClient
import it.mirkocazzolla.mclibmodule.tools.JsonTool

/**
 * One match (arg MATCH_ID) from the server: the teams with their badges, the score, date, time, field, status,
 * tournament and extra note; a match played in sets shows them below (SetsFragment).
 */
class MatchFragment : LegacyRestFragment() {

    private var matchId = 0
    var match: Match? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives 0, which still goes into the request URL.
        matchId = requireArguments().getInt("MATCH_ID", 0)
        setScreenName("Match")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_match, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val url = RestClient.replaceParam(getString(R.string.ep_match), ":id", matchId.toString())
        callRest(url, "REST_MATCH", (requireActivity() as FragmentActivity).buildAuthHeaders())
    }

    override fun onRestSuccess(msg: Message) {
        val json = restResult.getJSONObject("match")
        val m = Match(json)
        // The "extra" note is set on the Match from the same JSON before any view reads m.extra
        // below.
        m.setExtra(JsonTool.getString(json, "extra"))
        match = m
        val view = requireView()
        view.findViewById<TextView>(R.id.match_tournament).text = m.tournamentTitle
        bindTeam(m.teamA, view.findViewById(R.id.match_team_a_name), view.findViewById(R.id.match_team_a_badge))
        bindTeam(m.teamB, view.findViewById(R.id.match_team_b_name), view.findViewById(R.id.match_team_b_badge))
        view.findViewById<TextView>(R.id.match_score).text = getString(R.string.match_score, m.scoreA, m.scoreB)
        view.findViewById<TextView>(R.id.match_status).text = m.matchStatusText.orEmpty()
        view.findViewById<TextView>(R.id.match_extra).apply {
            text = m.extra.orEmpty()
            // Hidden for both a null and an empty note, so no blank line takes space.
            visibility = if (m.extra.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.match_date).text = getString(R.string.match_date, m.date.orEmpty())
        view.findViewById<TextView>(R.id.match_time).text = getString(R.string.match_time, m.time.orEmpty())
        view.findViewById<TextView>(R.id.match_field).text = getString(R.string.match_field, m.field.orEmpty())

        val sets = JsonTool.getJSONArray(json, "sets")
        if (sets != null && sets.length() > 0) {
            // replace rather than add, so a repeated success swaps the sets view instead of
            // stacking a second one; the child manager ties it to this fragment.
            childFragmentManager.beginTransaction()
                    .replace(R.id.match_sets_box, SetsFragment.newInstance(sets.toString(), m.teamA?.name.orEmpty(),
                            m.teamB?.name.orEmpty(), m.scoreA, m.scoreB))
                    .commit()
        }
    }

    private fun bindTeam(team: Team?, name: TextView, badge: ImageView) {
        name.text = team?.name.orEmpty()
        // With no badge URL Glide is not called, so the ImageView keeps whatever it showed before.
        if (!team?.badgeImg.isNullOrEmpty()) Glide.with(this).load(team?.badgeImg).into(badge)
    }

    override fun onRestError(msg: Message) = (activity as FragmentActivity).showError()

    override fun onRestFailure(msg: Message) = (activity as FragmentActivity).showError()
}
