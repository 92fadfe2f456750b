package com.norrinor.ui.admin.team.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrinor.core.models.Team
import com.norrinor.forzapescaraleague.R

/**
 * The organization's teams, one row each (badge and name); a tap on a row is passed to [onTeamClick] with its
 * holder, whose badge is the shared element of the team's page.
 */
class AdminTeamsListAdapter(private val onTeamClick: (AdminTeamListViewHolder, Team) -> Unit) :
        RecyclerView.Adapter<AdminTeamsListAdapter.AdminTeamListViewHolder>() {

    private var teams: List<Team> = emptyList()

    fun setTeams(teams: List<Team>) {
        this.teams = teams
        notifyDataSetChanged()
    }

    override fun getItemCount() = teams.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AdminTeamListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_admin_team, parent, false))

    override fun onBindViewHolder(holder: AdminTeamListViewHolder, position: Int) {
        val team = teams[position]
        holder.bind(team)
        holder.itemView.setOnClickListener { onTeamClick(holder, team) }
    }

    class AdminTeamListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val teamImage: ImageView = view.findViewById(R.id.admin_team_badge)
        val teamName: TextView = view.findViewById(R.id.admin_team_name)

        fun bind(team: Team) {
            teamName.text = team.name
            // a shared element needs a name of its own in the list
            ViewCompat.setTransitionName(teamImage, "admin_team_${team.id}")
            Glide.with(teamImage).load(team.logo ?: team.badgeImg).into(teamImage)
        }
    }
}
