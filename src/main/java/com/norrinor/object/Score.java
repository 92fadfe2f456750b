package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;
import it.mirkocazzolla.mclibmodule.tools.Toolbox;

import org.json.JSONObject;

/**
 * One figure of a player in a match (id, name, value), e.g. goals.
 */
public class Score {

    private int id;
    private String name;
    private int value;

    public Score(JSONObject score) {
        this(JsonTool.getInt(score, "id"), JsonTool.getString(score, "name", ""), JsonTool.getInt(score, "value"));
    }

    public Score(int id, String name, int value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * A player who did not take part is written with value 0.
     */
    public String toJson(boolean takePart) {
        return "{\"id\": " + id + ", \"name\": \"" + Toolbox.escapeJson(name) + "\", \"value\": " + (takePart ? value : 0) + "}";
    }
}
