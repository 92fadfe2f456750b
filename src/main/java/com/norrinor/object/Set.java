package com.norrinor.object;

import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import org.json.JSONObject;

/**
 * One set of a match: the games each side won and, when the set went to a tie-break, the tie-break points
 * (-1 when there was none).
 */
public class Set {

    private int scoreA;
    private int scoreB;
    private int tieBreakA;
    private int tieBreakB;

    public Set(JSONObject set) {
        scoreA = JsonTool.getInt(set, "scoreA");
        scoreB = JsonTool.getInt(set, "scoreB");
        tieBreakA = JsonTool.optInt(set, "tieBreakA", -1);
        tieBreakB = JsonTool.optInt(set, "tieBreakB", -1);
    }

    public int getScoreA() {
        return scoreA;
    }

    public int getScoreB() {
        return scoreB;
    }

    public int getTieBreakA() {
        return tieBreakA;
    }

    public int getTieBreakB() {
        return tieBreakB;
    }
}
