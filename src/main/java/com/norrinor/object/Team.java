/*
 * Parses a team JSON object, turning its player and staff arrays into Player objects, and
 * serializes the team back in a full JSON form and a summary JSON form. Staff members are ordinary
 * full-form Players flagged with setStaff(true). Both lists start empty when their arrays are
 * absent, but setPlayers and setStaff can replace them. toJson writes only the players, while
 * toSummaryJson writes both lists in their short form.
 */
package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;
import it.mirkocazzolla.mclibmodule.tools.Toolbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team implements Serializable {

    private int id = -1;
    private String name = null, badgeImg = null;
    private int score = 0;
    private boolean bonus = false;
    private List<Player> players;
    private List<Player> staff;

    public Team(JSONObject team) throws JSONException {
        id = JsonTool.getInt(team, "id");
        name = JsonTool.getString(team, "name", "");
        badgeImg = JsonTool.getString(team, "badgeimg", "");
        score = JsonTool.getInt(team, "score");
        bonus = JsonTool.getBoolean(team, "bonus");
        JsonTool.getString(team, "telephone", "");
        JsonTool.getString(team, "coach", "");
        JsonTool.getString(team, "website", "");
        JsonTool.getString(team, "teamphoto", "");
        JsonTool.getString(team, "president", "");
        JSONArray p = JsonTool.getJSONArray(team, "player");
        players = new ArrayList<>();
        if (p!=null){
            JSONObject player;
            for (int i=0; i<p.length(); i++){
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole team parse.
                player = p.getJSONObject(i);
                players.add(new Player (player));
            }
        }
        p = JsonTool.getJSONArray(team, "staff");
        staff = new ArrayList<>();
        if (p!=null){
            JSONObject one;
            for (int i=0; i<p.length(); i++){
                one = p.getJSONObject(i);
                // Staff entries go through the full Player constructor, so they also get score,
                // stat and discipline lists.
                Player s = new Player(one);
                s.setStaff(true);
                staff.add(s);
            }
        }
    }

    public String getBadgeImg() {
        return badgeImg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public int getScore() {
        return score;
    }

    public List<Player> getStaff() {
        return staff;
    }

    public boolean isBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStaff(List<Player> staff) {
        this.staff = staff;
    }

    public String toJson() {
        String s = "";
        // players must be non-null here, and each player writes its full form with its lists.
        for (int i=0; i<players.size(); i++){
            s += players.get(i).toJson();
            if (i!=players.size()-1){
                s += ", ";
            }
        }
        return "{" +
                "\"id\": "+id+"," +
                "\"name\": \""+ Toolbox.escapeJson(name)+"\"," +
                "\"badgeimg\": \""+badgeImg+"\"," +
                "\"score\": "+score+"," +
                "\"bonus\": "+bonus+"," +
                "\"player\": ["+s+"]"+
                "}";
    }

    public String toSummaryJson() {
        String s = "";
        // A null players list is written as an empty array.
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                s += players.get(i).toSummaryJson();
                if (i != players.size() - 1) {
                    s += ", ";
                }
            }
        }
        String st = "";
        // staff is read without a null check, so it must be non-null.
        for (int i=0; i<staff.size(); i++){
            st += staff.get(i).toSummaryJson();
            if (i!=staff.size()-1){
                st += ", ";
            }
        }
        return "{" +
                "\"id\": "+id+"," +
                "\"name\": \""+ Toolbox.escapeJson(name)+"\"," +
                "\"player\": ["+s+"]," +
                "\"staff\": ["+st+"]"+
                "}";
    }
}
