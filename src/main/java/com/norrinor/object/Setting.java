package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import org.json.JSONObject;

public class Setting {

    private String type;
    private String title, id;
    private Object value;
    private JSONObject jsonValue;

    /**
     * "value" is read three ways; only the JsonTool.get and JsonTool.getJSONObject results are kept.
     */
    public Setting(JSONObject setting, String id) {
        type = JsonTool.getString(setting, "type");
        JsonTool.getBoolean(setting, "dialog");
        value = JsonTool.get(setting, "value");
        title = JsonTool.getString(setting, "title");
        JsonTool.getString(setting, "value");
        JsonTool.getBoolean(setting, "set");
        jsonValue = JsonTool.getJSONObject(setting, "value");
        this.id = id;
    }

    /**
     * value and jsonValue stay null here.
     */
    public Setting(String title, String type, String id) {
        this.type = type;
        this.title = title;
        this.id = id;
    }

    /**
     * Never returns null; an unset id reads as "".
     */
    public String getId() {
        return id!=null?id:"";
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * The value as the server gave it (e.g. a Boolean for a "switch"); null for the (title, type, id) form.
     */
    public Object getValue() {
        return value;
    }

    public JSONObject getJsonValue() {
        return jsonValue;
    }
}
