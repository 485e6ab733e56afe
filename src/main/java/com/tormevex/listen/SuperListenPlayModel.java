/*
 * Sequential playlist cursor: holds the list, the starting article and the current index, and
 * steps through the list with wraparound in both directions.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperListenPlayModel implements ListenPlayModel {

    protected List<ListenActicle> las;
    protected ListenActicle la;
    int size = 0;
    int current = 0;

    public SuperListenPlayModel(ListenActicle la, List<ListenActicle> las) {
        super();
        this.las = las;
        this.la = la;

        int i = 0;
        if (las != null) {
            size = las.size();
            // The loop does not stop at a match, so with duplicate ids the last match sets
            // current; no match leaves it at 0.
            for (ListenActicle lae : las) {
                if (la.getId().equals(lae.getId())) {
                    current = i;
                }
                i++;
            }
        } else {
            // Without a list, play just the given article
            List<ListenActicle> singleList = new ArrayList();
            singleList.add(la);
            this.las = singleList;
            size = singleList.size();
        }
    }

    @Override
    public ListenActicle next() {
        // Wraps to the start after the last item; with three items, index 2 goes to 0.
        if (current < las.size() - 1) {
            current++;
        } else {
            current = 0;
        }

        return las.get(current);
    }

    @Override
    public ListenActicle prev() {
        if (current > 0) {
            current--;
        } else {
            // Before the first item, wraps to the last one.
            current = las.size() - 1;
        }

        return las == null ? null : las.get(current);
    }


}
