/*
 * Gson model of one selectable named value; the @Expose marks count when Gson is set to read only
 * exposed fields, and @Parcel lets Parceler pass it between screens.
 */
package com.norrinor.network.resultModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A named value that can be selected, e.g. one option of a list.
 */
@Parcel
public class NameValue {

    @Expose
    @SerializedName("selected")
    boolean selected;
    @Expose
    @SerializedName("name")
    String name;
    /**
     * Boxed Integer, so a missing "value" stays null rather than becoming 0.
     */
    @Expose
    @SerializedName("value")
    Integer value;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
