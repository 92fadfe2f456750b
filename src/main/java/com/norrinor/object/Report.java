package com.norrinor.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match report being filled in: what it asks about the players (info) and both teams with their players
 * and staff.
 */
public class Report {

    private InfoMatch info;
    private Team teamA;
    private Team teamB;

    public Report(JSONObject report) throws JSONException {
        info = new InfoMatch(report.getJSONObject("info"));
        teamA = new Team(report.getJSONObject("teamA"));
        teamB = new Team(report.getJSONObject("teamB"));
    }

    public InfoMatch getInfo() {
        return info;
    }

    public Team getTeamA() {
        return teamA;
    }

    public Team getTeamB() {
        return teamB;
    }
}
