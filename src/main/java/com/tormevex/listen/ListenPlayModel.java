package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

/**
 * The order a playlist is played in (single repeat, list loop, shuffle): the article after, before,
 * or picked in place of the current one.
 */
public interface ListenPlayModel {
    ListenActicle next();

    ListenActicle prev();

    /**
     * Unlike next and prev, select picks an article in place of the current one rather than
     * stepping from it.
     */
    ListenActicle select();
}
