/*
 * Parses one match JSON object into read-only fields plus a settable extra string. Many keys are
 * read through JsonTool and their results discarded. Only the id, tournament title, status code
 * and text, field, scores, date, time, day-off flag and repetition are kept. teamA and teamB
 * become Team objects only when their keys hold a non-null value, so either getter can return
 * null. extra is never read from JSON and stays null until setExtra is called.
 */
package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import org.json.JSONException;
import org.json.JSONObject;

public class Match {

    private int matchId;
    private int scoreA;
    private int scoreB;
    private Team teamA;
    private Team teamB;
    private String date;
    private String time;
    private String extra;
    private int repetition;
    private int matchStatus;
    private String matchStatusText;
    private String tournamentTitle;
    private boolean dayOff;
    private String field;

    public Match (JSONObject m) throws JSONException {

        matchId = JsonTool.getInt(m, "mid");
        JsonTool.getInt(m, "tournamentid");
        tournamentTitle = JsonTool.getString(m, "tournament_title", "");
        JsonTool.getString(m, "league_name");
        JsonTool.getString(m, "nday");
        JsonTool.getString(m, "round_title","");
        JsonTool.getString(m, "badge");
        // Kept as a raw int; the code here attaches no meaning to the values.
        matchStatus = JsonTool.getInt(m, "match_status");
        matchStatusText = JsonTool.getString(m, "match_status_text");
        field = JsonTool.getString(m, "field", "");
        scoreA = JsonTool.getInt(m, "scoreA");
        scoreB = JsonTool.getInt(m, "scoreB");
        JsonTool.getString(m, "match_date");
        JsonTool.getString(m, "weburl");
        date = JsonTool.getString(m, "date");
        time = JsonTool.getString(m, "time");
        dayOff = JsonTool.getBoolean(m, "dayoff");
        repetition = JsonTool.getInt(m, "repetition");
        JsonTool.getInt(m, "commentsCount");
        JsonTool.getInt(m, "likesCount");
        JsonTool.getBoolean(m, "ilike");
        JsonTool.getString(m, "sport");

        // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so in
        // either case the team stays null.
        if (!m.isNull("teamA")) {
            // getJSONObject throws JSONException when the value is present but is not an object,
            // which fails the whole match parse.
            teamA = new Team (m.getJSONObject("teamA"));
        }
        if (!m.isNull("teamB")) {
            teamB = new Team (m.getJSONObject("teamB"));
        }
    }

    public String getDate() {
        return date;
    }

    public String getField() {
        return field;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    public String getMatchStatusText() {
        return matchStatusText;
    }

    public int getMatchId() {
        return matchId;
    }

    public int getRepetition() {
        return repetition;
    }

    public String getExtra() {
        return extra;
    }

    public int getScoreA() {
        return scoreA;
    }

    public int getScoreB() {
        return scoreB;
    }

    public Team getTeamA() {
        return teamA;
    }

    public Team getTeamB() {
        return teamB;
    }

    public String getTime() {
        return time;
    }

    public String getTournamentTitle() {
        return tournamentTitle;
    }

    public boolean isDayOff() {
        return dayOff;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
