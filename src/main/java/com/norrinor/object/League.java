/*
 * Parses a league JSON object and keeps only its title, read with "" as the default passed to
 * JsonTool; "tid" and "badge" are read but their values are dropped.
 */
package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class League implements Serializable{

    private String title;

    public League(JSONObject league) throws JSONException {
        JsonTool.getInt(league, "tid");
        title = JsonTool.getString(league, "title","");
        JsonTool.getString(league, "badge", "");
    }

    public String getTitle() {
        return title;
    }
}
