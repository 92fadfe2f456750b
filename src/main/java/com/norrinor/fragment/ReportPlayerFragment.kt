/*
 * Edits one player's match-report entries: two goal fields, best-player and keeper ratings, two
 * discipline counters and three card icons. The player and the report type are taken from the
 * ReportTeamFragment tagged "TAG_TEAMS" in onCreateView, before the view exists. onViewCreated
 * then wires the listeners in setupViews and fills the form in populateFields. Each text field
 * writes into the player on every edit that parses, while the plus and clear buttons only rewrite
 * field text. Card icons and the switch change the player directly and then refresh the views.
 */
package com.norrinor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.norrinor.R
import com.norrinor.core.ui.base.BaseFragment
import com.norrinor.`object`.InfoMatch
import com.norrinor.`object`.Player
import com.norrinor.proclub.extensions.setOnTextChanged

/**
 * Screen state lives in the three fields below, all set in onCreateView; every companion handler
 * receives the fragment explicitly and reads or writes those fields.
 */
class ReportPlayerFragment : BaseFragment() {

    /**
     * Read from the "PLAYER_ID" argument, and stays 0 when there are no arguments or the key is
     * absent.
     */
    private var playerId: Int = 0
    /**
     * Null when no fragment is tagged "TAG_TEAMS" or getPlayerById returns null. Every handler
     * then leaves the model alone, populateFields is skipped and the toolbar title is not set.
     */
    private var player: Player? = null
    /**
     * Decides what the switch means and whether the keeper rating row is shown; it stays
     * BEST_PLAYER when the team fragment is not found.
     */
    private var reportPlayerType: InfoMatch.ReportPlayerType = InfoMatch.ReportPlayerType.BEST_PLAYER

    override fun getLayoutId(): Int = com.norrinor.forzapescaraleague.R.layout.fragment_report_player

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            playerId = it.getInt("PLAYER_ID", 0)
        }

        // The lookup uses the activity's fragment manager, so it finds the team fragment only if
        // that fragment is added to the activity under "TAG_TEAMS".
        val fragment = activity?.supportFragmentManager?.findFragmentByTag("TAG_TEAMS") as ReportTeamFragment?
        fragment?.let {
            player = it.getPlayerById(playerId)
            reportPlayerType = it.mReport_temp.info.reportPlayerType
        }
        
        // Player and type are resolved before the view is built because setupViews and
        // populateFields read both.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Fields are filled only when a player was found; otherwise they keep the layout's values,
        // apart from the discipline fields, which setupViews has already set to "0".
        player?.let { populateFields() }
    }

    fun setupViews() {
        player?.let { p ->
            requireView().findViewById<Toolbar>(R.id.toolbar).title = p.name
            // An empty jersey number leaves the subtitle untouched.
            if (p.jerseyNumber.isNotEmpty()) {
                requireView().findViewById<Toolbar>(R.id.toolbar).subtitle = p.jerseyNumber
            }
        }

        (activity as? com.norrinor.activity.FragmentActivity)?.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        // Back navigation pops the activity's back stack rather than finishing the activity.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onNavigateBack(this, it) }

        // Enabling here hides both discipline overlays and loads discipline 7 and 8 (or "0") into
        // their fields, before those fields get their text handlers further down.
        setDisciplineFieldsEnabled(true)

        // Goals
        requireView().findViewById<ImageView>(R.id.goalPlusImageView).setOnClickListener { incrementGoal(this, it) }
        requireView().findViewById<ImageView>(R.id.goalClearImageView).setOnClickListener { resetGoal(this, it) }
        // Every text handler below follows this pattern: text that does not parse, such as an
        // empty field, leaves the stored value as it was, so clearing a field by hand does not
        // zero it, while "3" stores 3. Score ids 1 and 2 pick which score is written.
        requireView().findViewById<EditText>(R.id.goalEditText).setOnTextChanged { s -> 
            player?.getScore(1)?.value = s.toIntOrNull() ?: return@setOnTextChanged
        }

        requireView().findViewById<ImageView>(R.id.aGoalPlusImageView).setOnClickListener { incrementAwayGoal(this, it) }
        requireView().findViewById<ImageView>(R.id.aGoalClearImageView).setOnClickListener { resetAwayGoal(this, it) }
        requireView().findViewById<EditText>(R.id.aGoalEditText).setOnTextChanged { s -> 
            player?.getScore(2)?.value = s.toIntOrNull() ?: return@setOnTextChanged
        }

        // Best Rating
        requireView().findViewById<ImageView>(R.id.bestPlusImageView).setOnClickListener { incrementBestRating(this, it) }
        requireView().findViewById<ImageView>(R.id.bestClearImageView).setOnClickListener { resetBestRating(this, it) }
        // Ratings parse as Double, so "7.5" is stored as 7.5 while "7,5" is ignored.
        requireView().findViewById<EditText>(R.id.bestEditText).setOnTextChanged { s -> 
            player?.topPlayer = s.toDoubleOrNull() ?: return@setOnTextChanged
        }

        // Keeper Rating
        requireView().findViewById<ImageView>(R.id.keeperPlusImageView).setOnClickListener { incrementKeeperRating(this, it) }
        requireView().findViewById<ImageView>(R.id.keeperClearImageView).setOnClickListener { resetKeeperRating(this, it) }
        requireView().findViewById<EditText>(R.id.keeperEditText).setOnTextChanged { s -> 
            player?.topGoalkeeper = s.toDoubleOrNull() ?: return@setOnTextChanged
        }

        // Discipline
        requireView().findViewById<ImageView>(R.id.matchDisPlusImageView).setOnClickListener { incrementMatchDisciplines(this, it) }
        requireView().findViewById<ImageView>(R.id.matchDisClearImageView).setOnClickListener { resetMatchDisciplines(this, it) }
        // Discipline ids 7 and 8 back the matchDis and dayDis fields; setDisciplineFieldsEnabled
        // and populateFields read the same ids back.
        requireView().findViewById<EditText>(R.id.matchDisEditText).setOnTextChanged { s -> 
            player?.getDiscipline(7)?.value = s.toIntOrNull() ?: return@setOnTextChanged
        }

        requireView().findViewById<ImageView>(R.id.dayDisPlusImageView).setOnClickListener { incrementDayDisciplines(this, it) }
        requireView().findViewById<ImageView>(R.id.dayDisClearImageView).setOnClickListener { resetDayDisciplines(this, it) }
        requireView().findViewById<EditText>(R.id.dayDisEditText).setOnTextChanged { s -> 
            player?.getDiscipline(8)?.value = s.toIntOrNull() ?: return@setOnTextChanged
        }
        
        // Cards
        requireView().findViewById<ImageView>(R.id.redCardImageView).setOnClickListener { toggleRedCard(this, it) }
        requireView().findViewById<ImageView>(R.id.yellowCardImageView).setOnClickListener { toggleFirstYellowCard(this, it) }
        // These three handlers keep red and yellow apart; see toggleRedCard and the yellow
        // toggles.
        requireView().findViewById<ImageView>(R.id.secondYellowCardImageView).setOnClickListener { toggleSecondYellowCard(this, it) }

        (requireView().findViewById<SwitchCompat>(R.id.playerSwitch)).setOnCheckedChangeListener { button, isChecked -> onPlayerCheckChanged(this, button, isChecked) }

        // Only GOALKEEPER shows the keeper rating row. Any type other than GOALKEEPER or
        // BEST_PLAYER leaves the label and the row as the layout defines them.
        when (reportPlayerType) {
            InfoMatch.ReportPlayerType.GOALKEEPER -> {
                requireView().findViewById<TextView>(R.id.playerSwitchTextView).setText(com.norrinor.forzapescaraleague.R.string.info_isGoalKeeper)
                requireView().findViewById<RelativeLayout>(R.id.keeperLayout).visibility = View.VISIBLE
            }

            InfoMatch.ReportPlayerType.BEST_PLAYER -> {
                requireView().findViewById<TextView>(R.id.playerSwitchTextView).setText(com.norrinor.forzapescaraleague.R.string.info_isTopPlayer)
                requireView().findViewById<RelativeLayout>(R.id.keeperLayout).visibility = View.GONE
            }

            else -> {
                // Ignored
            }
        }
    }

    /**
     * Switches both discipline counters and their overlay layouts together: enabled hides the
     * overlays, disabled shows them. Each call also reloads both fields from the player, using "0"
     * when the player or the entry is missing.
     */
    private fun setDisciplineFieldsEnabled(enabled: Boolean) {
        requireView().findViewById<EditText>(R.id.matchDisEditText).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.matchDisPlusImageView).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.matchDisClearImageView).isEnabled = enabled
        requireView().findViewById<EditText>(R.id.dayDisEditText).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.dayDisPlusImageView).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.dayDisClearImageView).isEnabled = enabled
        requireView().findViewById<LinearLayout>(R.id.matchDisDisabledLayout).visibility = if (enabled) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dayDisDisabledLayout).visibility = if (enabled) View.GONE else View.VISIBLE
        
        requireView().findViewById<EditText>(R.id.dayDisEditText).setText(player?.getDiscipline(8)?.value?.toString() ?: "0")
        requireView().findViewById<EditText>(R.id.matchDisEditText).setText(player?.getDiscipline(7)?.value?.toString() ?: "0")
    }

    /**
     * Turns the keeper rating controls on or off together with their overlay.
     */
    private fun setGoalFieldsEnabled(enabled: Boolean) {
        requireView().findViewById<EditText>(R.id.keeperEditText).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.keeperPlusImageView).isEnabled = enabled
        requireView().findViewById<ImageView>(R.id.keeperClearImageView).isEnabled = enabled
        requireView().findViewById<LinearLayout>(R.id.keeperDisabledLayout).visibility = if (enabled) View.GONE else View.VISIBLE

        // Only disabling resets the rating: the field becomes "0.0" and topGoalkeeper becomes 0.0,
        // so switching a keeper off discards the rating. Enabling keeps whatever the field holds.
        if (!enabled) {
            requireView().findViewById<EditText>(R.id.keeperEditText).setText("0.0")
            player?.topGoalkeeper = 0.0
        }
    }

    /**
     * Copies the player's values into the form, and the order of steps matters for the keeper
     * rating.
     */
    private fun populateFields() {
        player?.let { p ->
            requireView().findViewById<EditText>(R.id.goalEditText).setText(p.getScore(1)?.value?.toString() ?: "0")
            requireView().findViewById<EditText>(R.id.aGoalEditText).setText(p.getScore(2)?.value?.toString() ?: "0")
            requireView().findViewById<EditText>(R.id.bestEditText).setText(p.topPlayer.toString())
            
            // This runs before the GOALKEEPER branch below. For a player who is not a goalkeeper,
            // topGoalkeeper is already 0.0 by the time that branch writes it into the field.
            setGoalFieldsEnabled(p.isGoalkeeper)
            updateCardIndicators()

            when (reportPlayerType) {
                InfoMatch.ReportPlayerType.GOALKEEPER -> {
                    // Setting isChecked fires onPlayerCheckChanged whenever the state changes.
                    // That writes the same flag back and applies setGoalFieldsEnabled again.
                    requireView().findViewById<SwitchCompat>(R.id.playerSwitch).isChecked = p.isGoalkeeper
                    requireView().findViewById<EditText>(R.id.keeperEditText).setText(p.topGoalkeeper.toString())
                }
                InfoMatch.ReportPlayerType.BEST_PLAYER -> {
                    requireView().findViewById<SwitchCompat>(R.id.playerSwitch).isChecked = p.isBestPlayer
                    // Reloads the discipline fields that setupViews already filled through
                    // setDisciplineFieldsEnabled.
                    requireView().findViewById<EditText>(R.id.matchDisEditText).setText(p.getDiscipline(7)?.value?.toString() ?: "0")
                    requireView().findViewById<EditText>(R.id.dayDisEditText).setText(p.getDiscipline(8)?.value?.toString() ?: "0")
                }
                else -> {
                    // Ignored
                }
            }
        }
    }

    /**
     * Each card icon's selected state mirrors isActive of discipline 3, 1 or 2, and shows
     * unselected when the player or the entry is missing. This runs after every card toggle.
     */
    private fun updateCardIndicators() {
        requireView().findViewById<ImageView>(R.id.redCardImageView).isSelected = player?.getDiscipline(3)?.isActive ?: false
        requireView().findViewById<ImageView>(R.id.yellowCardImageView).isSelected = player?.getDiscipline(1)?.isActive ?: false
        requireView().findViewById<ImageView>(R.id.secondYellowCardImageView).isSelected = player?.getDiscipline(2)?.isActive ?: false
    }

    /**
     * Handlers take the fragment as a parameter instead of capturing it, so each one reaches views
     * and player state through that argument.
     */
    companion object {
        private fun onNavigateBack(fragment: ReportPlayerFragment, view: View?) {
            fragment.activity?.supportFragmentManager?.popBackStack()
        }

        private fun incrementKeeperRating(fragment: ReportPlayerFragment, view: View?) {
            // Plus button: text that does not parse counts as 0, so an empty field becomes "1.0"
            // and "4.5" becomes "5.5". Only the field text changes here; topGoalkeeper is written
            // by the field's text handler.
            val current = fragment.requireView().findViewById<EditText>(R.id.keeperEditText).text.toString().toDoubleOrNull() ?: 0.0
            fragment.requireView().findViewById<EditText>(R.id.keeperEditText).setText((current + 1.0).toString())
        }

        private fun resetKeeperRating(fragment: ReportPlayerFragment, view: View?) {
            fragment.requireView().findViewById<EditText>(R.id.keeperEditText).setText("0.0")
        }

        private fun incrementMatchDisciplines(fragment: ReportPlayerFragment, view: View?) {
            // Integer form of the same step: "2" becomes "3", and empty or invalid text becomes
            // "1".
            val current = fragment.requireView().findViewById<EditText>(R.id.matchDisEditText).text.toString().toIntOrNull() ?: 0
            fragment.requireView().findViewById<EditText>(R.id.matchDisEditText).setText((current + 1).toString())
        }

        private fun resetMatchDisciplines(fragment: ReportPlayerFragment, view: View?) {
            // Resets only the text; the stored discipline value follows through the field's text
            // handler.
            fragment.requireView().findViewById<EditText>(R.id.matchDisEditText).setText("0")
        }

        private fun incrementDayDisciplines(fragment: ReportPlayerFragment, view: View?) {
            val current = fragment.requireView().findViewById<EditText>(R.id.dayDisEditText).text.toString().toIntOrNull() ?: 0
            fragment.requireView().findViewById<EditText>(R.id.dayDisEditText).setText((current + 1).toString())
        }

        private fun resetDayDisciplines(fragment: ReportPlayerFragment, view: View?) {
            fragment.requireView().findViewById<EditText>(R.id.dayDisEditText).setText("0")
        }

        /**
         * If red is active it is cleared; otherwise red is set to 1 and both yellows to 0.
         * Example: with the first yellow active, pressing red makes discipline 3 equal 1 and
         * discipline 1 equal 0, so only the red icon is selected.
         */
        private fun toggleRedCard(fragment: ReportPlayerFragment, view: View?) {
            if (fragment.player?.getDiscipline(3)?.isActive == true) {
                fragment.player?.getDiscipline(3)?.value = 0
            } else {
                fragment.player?.getDiscipline(3)?.value = 1
                fragment.player?.getDiscipline(1)?.value = 0
                fragment.player?.getDiscipline(2)?.value = 0
            }
            fragment.updateCardIndicators()
        }

        /**
         * Flips the first yellow and always clears red, so these handlers never leave a yellow and
         * the red set together. The two yellows do not affect each other.
         */
        private fun toggleFirstYellowCard(fragment: ReportPlayerFragment, view: View?) {
            if (fragment.player?.getDiscipline(1)?.isActive == true) {
                fragment.player?.getDiscipline(1)?.value = 0
            } else {
                fragment.player?.getDiscipline(1)?.value = 1
            }
            fragment.player?.getDiscipline(3)?.value = 0
            fragment.updateCardIndicators()
        }

        /**
         * Same rule as the first yellow, applied to discipline 2.
         */
        private fun toggleSecondYellowCard(fragment: ReportPlayerFragment, view: View?) {
            if (fragment.player?.getDiscipline(2)?.isActive == true) {
                fragment.player?.getDiscipline(2)?.value = 0
            } else {
                fragment.player?.getDiscipline(2)?.value = 1
            }
            fragment.player?.getDiscipline(3)?.value = 0
            fragment.updateCardIndicators()
        }

        /**
         * isChecked is the switch's new checked state. In GOALKEEPER mode it sets isGoalkeeper, and in
         * BEST_PLAYER mode it sets isBestPlayer.
         */
        private fun onPlayerCheckChanged(fragment: ReportPlayerFragment, button: CompoundButton?, isChecked: Boolean) {
            // The switch sets isGoalkeeper in GOALKEEPER mode and isBestPlayer in BEST_PLAYER
            // mode; any other type changes no flag.
            when (fragment.reportPlayerType) {
                InfoMatch.ReportPlayerType.GOALKEEPER -> fragment.player?.isGoalkeeper = isChecked
                InfoMatch.ReportPlayerType.BEST_PLAYER -> fragment.player?.isBestPlayer = isChecked
                else -> {
                    // Ignored
                }
            }
            // Keeper fields follow isGoalkeeper in every mode. In BEST_PLAYER mode, toggling the
            // switch therefore still applies the player's keeper state again, and for a player who
            // is not a goalkeeper that zeroes topGoalkeeper.
            fragment.setGoalFieldsEnabled(fragment.player?.isGoalkeeper == true)
        }

        private fun incrementGoal(fragment: ReportPlayerFragment, view: View?) {
            // Steps the first score field by one, with text that does not parse counting as 0.
            val current = fragment.requireView().findViewById<EditText>(R.id.goalEditText).text.toString().toIntOrNull() ?: 0
            fragment.requireView().findViewById<EditText>(R.id.goalEditText).setText((current + 1).toString())
        }

        private fun resetGoal(fragment: ReportPlayerFragment, view: View?) {
            fragment.requireView().findViewById<EditText>(R.id.goalEditText).setText("0")
        }

        private fun incrementAwayGoal(fragment: ReportPlayerFragment, view: View?) {
            // Steps the second score field, which feeds score id 2.
            val current = fragment.requireView().findViewById<EditText>(R.id.aGoalEditText).text.toString().toIntOrNull() ?: 0
            fragment.requireView().findViewById<EditText>(R.id.aGoalEditText).setText((current + 1).toString())
        }

        private fun resetAwayGoal(fragment: ReportPlayerFragment, view: View?) {
            fragment.requireView().findViewById<EditText>(R.id.aGoalEditText).setText("0")
        }

        private fun incrementBestRating(fragment: ReportPlayerFragment, view: View?) {
            // Best rating steps by whole points: "6.5" becomes "7.5", and empty text becomes
            // "1.0".
            val current = fragment.requireView().findViewById<EditText>(R.id.bestEditText).text.toString().toDoubleOrNull() ?: 0.0
            fragment.requireView().findViewById<EditText>(R.id.bestEditText).setText((current + 1.0).toString())
        }

        private fun resetBestRating(fragment: ReportPlayerFragment, view: View?) {
            // Writes "0.0", the same reset text the keeper rating uses.
            fragment.requireView().findViewById<EditText>(R.id.bestEditText).setText("0.0")
        }
    }
}
