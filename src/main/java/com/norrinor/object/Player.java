/*
 * Represents a player parsed from JSON in a full form or a reduced form, and writes it back as
 * JSON by hand. The full constructor fills the basic fields, lists of Score and Disciplina
 * entries, and the tournaments. The two-argument constructor reads only the id, name and photo and
 * leaves the lists null, so getScore, getDiscipline and toJson need a full-form player. getScore
 * and getDiscipline look entries up by id and add placeholders, and those placeholders then show
 * up in toJson. Team marks staff members with setStaff.
 */
package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;
import it.mirkocazzolla.mclibmodule.tools.Toolbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player {

    private int id;
    private String name;
    private String photoUrl;
    private String jerseyNumber;
    private String role;
    private boolean takePart;
    private boolean goalkeeper, bestPlayer, certificateCheck, sentOff, isCaptain, staff;
    private double topPlayer, topGoalkeeper;
    private List<Tournament> tournaments;
    private ArrayList<Score> scores, stats;
    private ArrayList<Disciplina> disciplines;

    public Player(JSONObject player) throws JSONException {
        id = JsonTool.getInt(player, "id");
        name = JsonTool.getString(player, "name");
        // Falls back to the "nome" key when reading "name" gives null.
        if (name==null){
            name = JsonTool.getString(player, "nome", "");
        }
        JsonTool.getString(player, "team", "");
        photoUrl = JsonTool.getString(player, "photourl", "");
        JsonTool.getString(player, "bigphotourl", "");
        takePart = JsonTool.getBoolean(player, "takePart");
        goalkeeper = JsonTool.getBoolean(player, "isGoalkeeper");
        bestPlayer = JsonTool.getBoolean(player, "isBestPlayer");
        topPlayer = JsonTool.getDouble(player, "topPlayer");
        topGoalkeeper = JsonTool.getDouble(player, "topGoalkeeper");
        JsonTool.getBoolean(player, "can_suggest_photo");
        sentOff = JsonTool.getBoolean(player, "sentOff");
        certificateCheck = JsonTool.getBoolean(player, "certificateCheck");
        jerseyNumber = JsonTool.getString(player, "jerseyNumber","");
        role = JsonTool.getString(player, "role","");
        JsonTool.getInt(player, "role_ID");
        JSONObject p;
        // The lists are created before any reading, so a missing key leaves a list empty rather
        // than null.
        scores = new ArrayList<>();
        stats = new ArrayList<>();
        disciplines = new ArrayList<>();
        JSONArray s = JsonTool.getJSONArray(player, "score");
        if (s!=null){
            for (int i=0; i<s.length(); i++){
                p = s.getJSONObject(i);
                if (p!=null)
                    scores.add(new Score(p));
            }
        }
        // stat entries are parsed as the same Score type as score entries but are kept in a
        // separate list.
        s = JsonTool.getJSONArray(player, "stat");
        if (s!=null){
            for (int i=0; i<s.length(); i++){
                p = s.getJSONObject(i);
                if (p!=null)
                    stats.add(new Score(p));
            }
        }
        s = JsonTool.getJSONArray(player, "discipline");
        if (s!=null){
            for (int i=0; i<s.length(); i++){
                p = s.getJSONObject(i);
                if (p!=null)
                    disciplines.add(new Disciplina(p));
            }
        }
        tournaments = new ArrayList<>();
        s = JsonTool.getJSONArray(player, "tournament");
        if (s!=null){
            for (int i=0; i<s.length(); i++){
                // Each entry builds a full Tournament, including its league, groups and buttons.
                tournaments.add(new Tournament(s.getJSONObject(i)));
            }
        }
    }

    /**
     * Reduced form: every list field stays null. Here "nome" is tried first and "name" is used
     * only when that gives an empty string, which is the reverse of the full constructor's order.
     */
    public Player(JSONObject p, boolean isPanchina) throws JSONException {
        id = JsonTool.getInt(p, "id");
        name = JsonTool.getString(p, "nome", "");
        if (name.equals("")){
            name = JsonTool.getString(p, "name", "");
        }
        photoUrl = JsonTool.getString(p, "photourl", "");
        JsonTool.getString(p, "team", "");
    }

    /**
     * Never returns null. An id not in the list yields a new Score named "null" with value 0, which
     * is added to the list so that edits to it are kept.
     */
    public Score getScore(int id){
        for (int i=0; i<scores.size(); i++){
            if (scores.get(i).getId()==id){
                return scores.get(i);
            }
        }
        Score x = new Score(id, "null", 0);
        scores.add(x);
        return x;
    }

    /**
     * Same rule as getScore: a missing id gives a placeholder Disciplina, not null, added to the
     * list.
     */
    public Disciplina getDiscipline(int id){
        for (int i=0; i<disciplines.size(); i++){
            if (disciplines.get(i).getId()==id)
                return disciplines.get(i);
        }
        Disciplina x = new Disciplina(id, "null", 0);
        disciplines.add(x);
        return x;
    }

    public int getId() {
        return id;
    }

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getRole() {
        return role;
    }

    public double getTopGoalkeeper() {
        return topGoalkeeper;
    }

    public double getTopPlayer() {
        return topPlayer;
    }

    public boolean isBestPlayer() {
        return bestPlayer;
    }

    public boolean isCertificateCheck() {
        return certificateCheck;
    }

    public boolean isGoalkeeper() {
        return goalkeeper;
    }

    /**
     * Team sets this to true for entries from its "staff" array; otherwise it is false unless
     * setStaff is called.
     */
    public boolean isStaff() {
        return staff;
    }

    public boolean isSentOff() {
        return sentOff;
    }

    /**
     * Nothing in this class sets isCaptain, so it is false.
     */
    public boolean isCaptain() {
        return isCaptain;
    }

    public boolean isTakePart() {
        return takePart;
    }

    public void setBestPlayer(boolean bestPlayer) {
        this.bestPlayer = bestPlayer;
    }

    public void setGoalkeeper(boolean goalkeeper) {
        this.goalkeeper = goalkeeper;
    }

    public void setJerseyNumber(String jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public void setTakePart(boolean takePart) {
        this.takePart = takePart;
    }

    public void setTopGoalkeeper(double topGoalkeeper) {
        this.topGoalkeeper = topGoalkeeper;
    }

    public void setTopPlayer(double topPlayer) {
        this.topPlayer = topPlayer;
    }

    /**
     * Entries are joined with ", " and no trailing comma: three scores give "a, b, c", and an
     * empty list gives "[]". Each entry is passed this player's takePart. Only name goes through
     * Toolbox.escapeJson; the other strings are written between quotes as they are.
     */
    public String toJson() {
        String scoreS = "";
        for (int i=0; i<scores.size(); i++){
            scoreS += scores.get(i).toJson(takePart);
            if (i!=scores.size()-1){
                scoreS += ", ";
            }
        }
        String statS = "";
        for (int i=0; i<stats.size(); i++){
            statS += stats.get(i).toJson(takePart);
            if (i!=stats.size()-1){
                statS += ", ";
            }
        }
        String discS = "";
        for (int i=0; i<disciplines.size(); i++){
            discS += disciplines.get(i).toJson(takePart);
            if (i!=disciplines.size()-1){
                discS += ", ";
            }
        }
        // These keys are the same ones the full constructor reads, e.g. "isGoalkeeper" and
        // "isBestPlayer". role, sentOff and certificateCheck are not written here; they appear
        // only in toSummaryJson.
        return "{" +
                "\"id\": "+id+"," +
                "\"name\": \""+Toolbox.escapeJson(name)+"\"," +
                "\"photourl\": \""+photoUrl+"\"," +
                "\"takePart\": "+takePart+"," +
                "\"score\": ["+scoreS+"]," +
                "\"stat\": ["+statS+"]," +
                "\"discipline\": ["+discS+"]," +
                "\"topPlayer\": "+topPlayer+"," +
                "\"isGoalkeeper\": "+goalkeeper+"," +
                "\"jerseyNumber\": \""+jerseyNumber+"\"," +
                "\"topGoalkeeper\": "+topGoalkeeper+"," +
                "\"isBestPlayer\": "+bestPlayer+
                "}";
    }

    /**
     * Flat form without the lists. For a player built with the two-argument constructor,
     * jerseyNumber and role are null and are written as the text null inside quotes.
     */
    public String toSummaryJson() {
        return "{" +
                "\"id\": "+id+"," +
                "\"name\": \""+Toolbox.escapeJson(name)+"\"," +
                "\"sentOff\": "+sentOff+"," +
                "\"certificateCheck\": "+certificateCheck+"," +
                "\"takePart\": "+takePart+"," +
                "\"jerseyNumber\": \""+jerseyNumber+"\"," +
                "\"role\": \""+role+"\"" +
                "}";
    }
}
