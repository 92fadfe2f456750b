package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import org.json.JSONObject;

/**
 * What a match report asks about each player: a goalkeeper rating (GOALKEEPER) or the best player
 * (BEST_PLAYER).
 */
public class InfoMatch {

    public enum ReportPlayerType { GOALKEEPER, BEST_PLAYER }

    private ReportPlayerType reportPlayerType;

    public InfoMatch(JSONObject info) {
        reportPlayerType = ReportPlayerType.valueOf(JsonTool.getString(info, "reportPlayerType", ReportPlayerType.BEST_PLAYER.name()));
    }

    public ReportPlayerType getReportPlayerType() {
        return reportPlayerType;
    }
}
