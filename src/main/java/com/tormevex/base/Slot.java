/*
 * A Gson-mapped record of a name, a canUse value and a comma-separated position string, which
 * toPos turns into integers.
 */
package com.tormevex.base;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Slot {
    @Expose
    private String name;
    @Expose
    private int canUse;
    @Expose
    private String pos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Splits on commas and trims each part, so "1, 2,3" gives [1, 2, 3]. Parsing stops at the
     * first error and keeps what was already added: "1,x,3" gives [1], and a null pos gives an
     * empty list.
     */
    public List<Integer> toPos() {
        List<Integer> rs = new ArrayList<Integer>();
        try {
            String[] poses = pos.split(",");
            for (String p : poses) {
                rs.add(Integer.parseInt(p.trim()));
            }
        } catch(Exception ex) {
        }
        return rs;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }
}
