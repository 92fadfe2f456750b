/*
 * Parses a tournament JSON object, including an optional league, group list and button list, and
 * answers lookups on the groups and buttons. groups and buttons stay null when their keys are
 * missing or JSON null. In that case getGroupIds and getGroupTitles return null, while getButton
 * throws NullPointerException. getGroupNames maps ids to titles through the parallel arrays from
 * getGroupIds and getGroupTitles, whose indexes line up because both walk groups in the same
 * order.
 */
package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tournament implements Serializable {

    private String title;
    private String locality, badge, sport;
    private int id, enjorersCount;
    private boolean following;
    List<Groups> groups;
    List<TournamentBtn> buttons;
    String webUrl;
    boolean singleRound;
    League league;

    public Tournament (JSONObject tournament) throws JSONException {
        id = JsonTool.getInt(tournament, "tid");
        title = JsonTool.getString(tournament, "title");
        badge = JsonTool.getString(tournament, "badge");
        JsonTool.getString(tournament, "league_name","");
        following = JsonTool.getBoolean(tournament, "ifollow");
        locality = JsonTool.getString(tournament, "locality", "");
        JsonTool.getBoolean(tournament, "admin");
        enjorersCount = JsonTool.getInt(tournament, "enjorersCount");
        sport = JsonTool.getString(tournament, "sport");
        webUrl = JsonTool.getString(tournament, "weburl");
        singleRound = JsonTool.getBoolean(tournament, "single_round");
        if (!tournament.isNull("league")) {
            league = new League(tournament.getJSONObject("league"));
        }
        if (!tournament.isNull("groups")){
            groups = new ArrayList<Groups>();
            JSONArray a = JsonTool.getJSONArray(tournament, "groups");
            for (int i=0; i<a.length(); i++){
                groups.add(new Groups(a.getJSONObject(i)));
            }
        }
        if (!tournament.isNull("config")){
            buttons = new ArrayList<TournamentBtn>();
            JSONArray a = JsonTool.getJSONArray(tournament, "config");
            for (int i=0; i<a.length(); i++){
                buttons.add(new TournamentBtn(a.getJSONObject(i)));
            }
        }
        JsonTool.getBoolean(tournament, "current");
    }

    public boolean isSingleRound() {
        return singleRound;
    }

    public String getBadge() {
        return badge;
    }

    public List<TournamentBtn> getButtons() {
        return buttons;
    }

    /**
     * Linear scan in which the first button with an equal id wins; the result is null when none
     * matches.
     */
    public TournamentBtn getButton(String id) {
        for (TournamentBtn btn: buttons) {
            if (btn.getId().equals(id)){
                return btn;
            }
        }
        return null;
    }

    public int getEnjorersCount() {
        return enjorersCount;
    }

    public int[] getGroupIds() {
        int[] ids = null;
        if (groups !=null) {
            ids = new int[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                ids[i] = groups.get(i).id;
            }
        }
        return ids;
    }

    /**
     * An id of -1 maps to defaultName, and any other id is looked up in allIds, so groups must be
     * non-null. names fills from the front, so an id that is not found leaves a null slot at the
     * end. Example: groups (3,"A"),(5,"B") with ids {5,-1,9} and default "All" gives
     * {"B","All",null}. If two groups share an id, both titles are written, which can run past the
     * end of names.
     */
    public String[] getGroupNames(int[] ids, String defaultName) {
        String[] names = new String[ids.length];
        String[] allNames = getGroupTitles();
        int[] allIds = getGroupIds();
        int index = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == -1) {
                names[index] = defaultName;
                index++;
            } else {
                for (int j=0; j<allIds.length; j++){
                    if (allIds[j] == ids[i]){
                        names[index] = allNames[j];
                        index++;
                    }
                }
            }
        }
        return names;
    }

    public String[] getGroupTitles() {
        String[] titles = null;
        if (groups !=null) {
            titles = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                titles[i] = groups.get(i).title;
            }
        }
        return titles;
    }

    public League getLeague() {
        return league;
    }

    public String getLocality() {
        return locality;
    }

    public String getSport() {
        return sport;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * An inner class, so each Groups holds a reference to its Tournament, which reads the private
     * id and title fields directly.
     */
    public class Groups implements Serializable {

        private int id;
        private String title;

        public Groups (JSONObject group){
            this.id = JsonTool.getInt(group, "id");
            this.title = JsonTool.getString(group, "title");
            JsonTool.getInt(group, "group_type");
        }
    }
}
