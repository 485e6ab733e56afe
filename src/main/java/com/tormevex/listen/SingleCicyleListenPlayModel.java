/*
 * Repeats one article: next, prev and select all return the constructor's article, ignoring the
 * list and the index.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class SingleCicyleListenPlayModel extends SuperListenPlayModel {
    public SingleCicyleListenPlayModel(ListenActicle la, List<ListenActicle> las) {
        super(la, las);
    }

    @Override
    public ListenActicle next() {
        return la;
    }

    @Override
    public ListenActicle prev() {
        return la;
    }

    @Override
    public ListenActicle select() {
        return la;
    }

}
