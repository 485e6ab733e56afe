// Stand-in for the Youdao offline dictionary: a dictionary entry unpacked from a raw lookup result
// (see SYDDictResult for the packed form).
package com.youdao.dict.common.model;

import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.ArrayList;
import java.util.List;

public class YDLocalDictEntity {

    public String phoneticUK;
    public String phoneticUS;
    public List<String> translations;

    public static YDLocalDictEntity parseFromRaw(SYDDictResult raw) {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        String interp = raw.getStrInterp() != null ? raw.getStrInterp() : "";

        int end = interp.indexOf("$#@");
        if (end >= 0) {
            interp = interp.substring(0, end);
        }
        String body = interp;
        int split = interp.indexOf("\\n");
        if (split >= 0) {
            String[] phonetics = interp.substring(0, split).split("\\|", -1);
            entity.phoneticUK = phonetics[0];
            entity.phoneticUS = phonetics.length > 1 ? phonetics[1] : "";
            body = interp.substring(split + 2);
        }

        List<String> list = new ArrayList<String>();
        for (String t : body.split("; ")) {
            if (t.trim().length() > 0) {
                list.add(t.trim());
            }
        }
        entity.translations = list.isEmpty() ? null : list;
        return entity;
    }
}
