package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One page of a tournament's home: id names the page ("statement" for the standings), type the kind of page
 * ("teamtable" or a stat table such as "playerstat", "news", "gallery"), statId the figure a stat table ranks by
 * (-1 when none).
 */
public class TournamentBtn implements Serializable {

    private String id, title, type;
    private int statId;

    public TournamentBtn(JSONObject button) {
        id = JsonTool.getString(button, "id", "");
        title = JsonTool.getString(button, "title", "");
        type = JsonTool.getString(button, "type", "teamtable");
        statId = JsonTool.optInt(button, "stat_id", -1);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getStatId() {
        return statId;
    }
}
