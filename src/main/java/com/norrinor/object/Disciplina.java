package com.norrinor.object;

/**
 * One disciplinary figure of a player (id, name, value), e.g. a yellow card (active when its value is above 0)
 * or the days of a ban.
 */
public class Disciplina extends Score {

    public Disciplina(org.json.JSONObject discipline) {
        super(discipline);
    }

    public Disciplina(int id, String name, int value) {
        super(id, name, value);
    }

    public boolean isActive() {
        return getValue() > 0;
    }
}
