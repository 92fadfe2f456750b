/*
 * Gson model of a membership with status code, date and season; getStatusDisplay turns the status
 * into a status-dot drawable id paired with a localized label.
 */
package com.norrinor.network.resultModels;

import android.content.Context;
import android.util.Pair;

import com.norrinor.core.models.Season;
import com.norrinor.forzapescaraleague.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Membership {

    /**
     * Read as a plain int, so an absent status arrives as 0 and displays as missing.
     */
    @Expose
    @SerializedName("status")
    int status;
    @Expose
    @SerializedName("date")
    String date;
    @Expose
    @SerializedName("season")
    Season season;

    public String getDate() {
        return date;
    }

    public Season getSeason() {
        return this.season;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The default branch catches every unlisted code, so ret is never null on return; for example
     * status 3 gives the yellow dot with the pending text and status 7 the gray dot with the
     * missing text.
     */
    public Pair<Integer, String> getStatusDisplay(Context context) {
        Pair<Integer, String> ret = null;
        // 1: valid, 2: expired, 3: pending, anything else: missing
        switch (status) {
            default:
                ret = Pair.create(R.drawable.ic_statusdot_gray_24dp, context.getString(R.string.admin_player_certificate_status_missing));
                break;
            case 1:
                ret =Pair.create(R.drawable.ic_statusdot_green, context.getString(R.string.admin_player_certificate_status_valid));
                break;
            case 3:
                ret = Pair.create(R.drawable.ic_statusdot_yellow, context.getString(R.string.admin_player_certificate_status_pending));
                break;
            case 2:
                ret = Pair.create(R.drawable.ic_statusdot_red, context.getString(R.string.admin_player_certificate_status_expired));
                break;
        }
        return ret;
    }
}
