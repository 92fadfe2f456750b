/*
 * Loads the matches to report on from the ep_matches_report endpoint as soon as the view exists,
 * sending the host activity's auth headers. On success it refills matches and rebuilds match_list
 * with one row per match. Tapping a row adds a ReportTeamFragment for that match over fragment_box
 * with a back-stack entry. Errors and failures both show the host's error screen.
 */
package com.norrinor.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norrinor.activity.FragmentActivity
import com.norrinor.forzapescaraleague.R
import com.norrinor.`object`.Match
import it.mirkocazzolla.mclibmodule.tools.JsonTool

/**
 * The matches the signed-in user reports on, from the server; a match opens its report (ReportTeamFragment).
 */
class ListMatchFragment : LegacyRestFragment() {

    /**
     * Cleared and refilled on each successful response, so it holds only the latest server answer.
     */
    val matches = mutableListOf<Match>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenName("ListMatch")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_list_match, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        callRest(getString(R.string.ep_matches_report), "REST_MATCHES_REPORT", (requireActivity() as FragmentActivity).buildAuthHeaders())
    }

    override fun onRestSuccess(msg: Message) {
        val array = JsonTool.getJSONArray(restResult, "matches")
        matches.clear()
        // A missing "matches" array leaves the list empty, which shows the empty message instead
        // of rows.
        if (array != null) (0 until array.length()).mapTo(matches) { Match(array.getJSONObject(it)) }

        val view = requireView()
        val list = view.findViewById<LinearLayout>(R.id.match_list)
        list.removeAllViews()
        matches.forEach { m ->
            val row = layoutInflater.inflate(R.layout.item_report_match, list, false)
            // A missing team prints as an empty name, e.g. only team B gives " - B".
            row.findViewById<TextView>(R.id.report_match_teams).text = "${m.teamA?.name.orEmpty()} - ${m.teamB?.name.orEmpty()}"
            row.findViewById<TextView>(R.id.report_match_info).text =
                    getString(R.string.report_match_info, m.date.orEmpty(), m.time.orEmpty(), m.tournamentTitle)
            row.setOnClickListener { openReport(m.matchId) }
            list.addView(row)
        }
        // Shown only when no row was added, so an empty answer still gives visible feedback.
        view.findViewById<TextView>(R.id.match_list_empty).visibility = if (matches.isEmpty()) View.VISIBLE else View.GONE
    }

    /** The report goes on top under the tag that ReportPlayerFragment finds it by. */
    fun openReport(matchId: Int) {
        // add rather than replace keeps this list under the report, and addToBackStack(null) lets
        // back pop the report and return here.
        requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.fragment_box, ReportTeamFragment.newInstance(matchId), ReportTeamFragment.TAG_TEAMS)
                .addToBackStack(null)
                .commit()
    }

    override fun onRestError(msg: Message) = (activity as FragmentActivity).showError()

    override fun onRestFailure(msg: Message) = (activity as FragmentActivity).showError()
}
