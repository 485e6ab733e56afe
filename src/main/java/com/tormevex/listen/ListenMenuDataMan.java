/*
 * Singleton that keeps favored menu ids as a JSON string list in the preference
 * "listen_menu_article_favor". It also stores a TataActicle snapshot for each menu under
 * "listen_menu_article_" plus its id. getDataMan creates the instance lazily and loads the id list
 * once; every change to the list is written back immediately. listFavors reads one snapshot per
 * id, so an id appears there only if saveMenu was called for it.
 */
package com.tormevex.listen;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;

public class ListenMenuDataMan extends SuperDataMan {
    private static ListenMenuDataMan dataMan;
    /**
     * Holds the ids in order of addition, with the most recent last. addFavor keeps entries
     * unique.
     */
    private List<String> favors = new ArrayList<String>();

    private ListenMenuDataMan() {
    }

    /**
     * Synchronized so that only one instance is created and loadQueue runs once. The other methods
     * are not synchronized.
     */
    public synchronized static ListenMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new ListenMenuDataMan();
            dataMan.loadQueue();
        }
        return dataMan;
    }

    public void loadQueue() {
        String json = getPref("listen_menu_article_favor", "");
        if (!TextUtils.isEmpty(json)) {
            // Gson parses into a raw List, so the entries are whatever the stored JSON array
            // holds; the strings written by addFavor come back as strings.
            favors = (List<String>) ETMan.getMananger().getGson().fromJson(json, List.class);
        }
    }

    public boolean isFavor(String id) {
        return favors.contains(id);
    }

    public void removeFavor(String id) {
        favors.remove(id);
        String data = ETMan.getMananger().getGson().toJson(favors);
        savePref("listen_menu_article_favor", data);
    }

    // returns the favored menus, most recently added first
    public List<TataActicle> listFavors() {
        List<TataActicle> results = new ArrayList<TataActicle>();
        // Walks backwards so the last-added id comes first. Ids without a saved snapshot are
        // skipped, so the result can be shorter than listFavorRadioSize.
        for (int i = favors.size() - 1; i >= 0; i--) {
            String radioStr = getPref("listen_menu_article_" + favors.get(i), "");
            if (!TextUtils.isEmpty(radioStr)) {
                TataActicle radio = ETMan.getMananger().getGson().fromJson(radioStr, TataActicle.class);
                results.add(radio);
            }
        }
        return results;
    }

    public int listFavorRadioSize() {
        return favors.size();
    }

    public void clearFavorRadio() {
        // Writing "" makes loadQueue treat the list as empty. Per-menu snapshots stay in the
        // preferences.
        savePref("listen_menu_article_favor", "");
        favors.clear();
    }

    public void addFavor(String code) {
        // Removing an existing id before adding it moves the id to the end, so re-favoring puts it
        // first in listFavors.
        if (favors.contains(code)) {
            favors.remove(code);
        }
        favors.add(code);
        String data = ETMan.getMananger().getGson().toJson(favors);
        savePref("listen_menu_article_favor", data);
    }


    public void saveMenu(String id, ListenMenu menu) {
        TataActicle ta = new TataActicle();
        ta.setId(menu.getId());
        ta.setTitle(menu.getMenuName());
        ta.setImgUrl(menu.getImgUrl());
        ta.setSubtitle(menu.getCategory());
        ta.setTarget(menu);
        ta.setType("listenmenu");
        // A null download count throws here and is caught, which leaves viewTimes unset; the
        // snapshot is still saved. num is set only when it is present.
        try {
            if (menu.getNum() != null) {
                ta.setNum(menu.getNum().intValue());
            }
            ta.setViewTimes(menu.getDownloadCount().intValue());
        } catch (Exception e) {

        }
        String data = ETMan.getMananger().getGson().toJson(ta);
        // Snapshots are keyed by the id argument, not by menu.getId(). listFavors finds a snapshot
        // only if this id equals the one given to addFavor.
        savePref("listen_menu_article_" + id, data);
    }
}
