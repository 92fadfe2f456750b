/*
 * Loads one match's report from ep_match_report, with ":id" replaced by MATCH_ID, and lists both
 * teams: for each, a header with its name, a players header and one row per player, then a staff
 * header and rows when it has staff. mReport_temp holds the parsed Report and is set only on
 * success, which is also where the send button is enabled. Tapping a player row adds a
 * ReportPlayerFragment over fragment_box. Sending POSTs both teams to the same URL; the reply
 * arrives in sent, and success shows a toast and pops the back stack.
 */
package com.norrinor.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.norrinor.activity.FragmentActivity
import com.norrinor.forzapescaraleague.R
import com.norrinor.`object`.Player
import com.norrinor.`object`.Report
import com.norrinor.`object`.Team
import it.mirkocazzolla.mclibmodule.rest.RestClient

/**
 * The report of one match (arg MATCH_ID), found by the tag TAG_TEAMS: both teams' players and staff from the
 * server. A player opens ReportPlayerFragment, which edits that player in mReport_temp; sending posts both
 * teams (their toJson) to the server.
 */
class ReportTeamFragment : LegacyRestFragment() {

    private var matchId = 0
    /**
     * lateinit: reading it before the first successful load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mReport_temp: Report

    /** Answers to the report's submission. */
    private val sent = Handler(Looper.getMainLooper()) { msg ->
        if (isAdded) {
            // isAdded drops a reply that arrives after the fragment has left its activity; any
            // what other than SUCCESS counts as an error.
            if (msg.what == RestClient.SUCCESS) onReportSent() else (activity as FragmentActivity).showError()
        }
        // Returning true marks the message as handled.
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        matchId = requireArguments().getInt("MATCH_ID", 0)
        setScreenName("ReportTeam")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_report_team, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.report_send).setOnClickListener { sendReport() }
        callRest(reportUrl(), "REST_REPORT", (requireActivity() as FragmentActivity).buildAuthHeaders())
    }

    /**
     * The same URL serves both the GET of the report and the POST that sends it.
     */
    private fun reportUrl() = RestClient.replaceParam(getString(R.string.ep_match_report), ":id", matchId.toString())

    override fun onRestSuccess(msg: Message) {
        mReport_temp = Report(restResult.getJSONObject("report"))
        val list = requireView().findViewById<LinearLayout>(R.id.report_teams)
        list.removeAllViews()
        addTeam(list, mReport_temp.teamA)
        addTeam(list, mReport_temp.teamB)
        requireView().findViewById<Button>(R.id.report_send).isEnabled = true
    }

    private fun addTeam(list: LinearLayout, team: Team) {
        addHeader(list, team.name)
        addHeader(list, getString(R.string.dis_players))
        // Only player rows get a listener; staff rows are for display.
        team.players.forEach { p -> addRow(list, p.jerseyNumber, p.name).setOnClickListener { openPlayer(p.id) } }
        if (team.staff.isNotEmpty()) {
            addHeader(list, getString(R.string.dis_staff))
            // Staff rows have no number, and a role, when present, goes in parentheses, e.g. name
            // "N" and role "Coach" give "N (Coach)".
            team.staff.forEach { s -> addRow(list, "", if (s.role.isNullOrEmpty()) s.name else "${s.name} (${s.role})") }
        }
    }

    private fun addHeader(list: LinearLayout, title: String) {
        val header = layoutInflater.inflate(R.layout.item_text_header, list, false)
        header.findViewById<TextView>(R.id.header_title).text = title
        list.addView(header)
    }

    /**
     * A null number prints as empty text.
     */
    private fun addRow(list: LinearLayout, number: String?, name: String): View {
        val row = layoutInflater.inflate(R.layout.item_report_player, list, false)
        row.findViewById<TextView>(R.id.report_player_number).text = number.orEmpty()
        row.findViewById<TextView>(R.id.report_player_name).text = name
        list.addView(row)
        return row
    }

    /** The player or staff member [id] of either team, or null. */
    fun getPlayerById(id: Int): Player? = listOf(mReport_temp.teamA, mReport_temp.teamB)
            .flatMap { it.players + it.staff }
            .firstOrNull { it.id == id }

    /**
     * The player page is added without a tag over fragment_box; back pops it to this list.
     */
    fun openPlayer(playerId: Int) {
        val fragment = ReportPlayerFragment()
        fragment.arguments = Bundle().apply { putInt("PLAYER_ID", playerId) }
        requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.fragment_box, fragment)
                .addToBackStack(null)
                .commit()
    }

    fun sendReport() {
        // Keys teamA and teamB carry each team's toJson output as the POST parameters.
        val params = hashMapOf("teamA" to mReport_temp.teamA.toJson(), "teamB" to mReport_temp.teamB.toJson())
        val host = requireActivity() as FragmentActivity
        host.restClient.call("POST", reportUrl(), "REST_REPORT_SEND", host.buildAuthHeaders(), params, sent)
    }

    private fun onReportSent() {
        Toast.makeText(requireContext(), R.string.report_sent, Toast.LENGTH_SHORT).show()
        // Pops the top back-stack entry, which returns from the report when it is on top.
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onRestError(msg: Message) = (activity as FragmentActivity).showError()

    override fun onRestFailure(msg: Message) = (activity as FragmentActivity).showError()

    companion object {
        // The tag ListMatchFragment adds the report under, so other fragments can look it up.
        const val TAG_TEAMS = "TAG_TEAMS"

        @JvmStatic
        fun newInstance(matchId: Int) = ReportTeamFragment().apply {
            // The id travels in the arguments so it survives recreation; onCreate reads it back
            // with 0 as default.
            arguments = Bundle().apply { putInt("MATCH_ID", matchId) }
        }
    }
}
