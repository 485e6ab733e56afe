package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of baike cards as the server sends it ({"datas": [...]}).
 */
public class BaikeActiclesList {

    /**
     * Empty by default, so callers get a list even when the reply has no "datas".
     */
    @Expose
    private List<BaikeActicle> datas = new ArrayList<BaikeActicle>();

    public List<BaikeActicle> getDatas() {
        return datas;
    }
}
