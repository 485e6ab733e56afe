/*
 * Plays articles in random order. next picks a random index and records it as current, so prev
 * steps back from the picked article. select picks without moving current.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class RandomListenPlayModel extends SuperListenPlayModel {


    public RandomListenPlayModel(ListenActicle la, List<ListenActicle> las) {
        super(la, las);
    }

    @Override
    public ListenActicle next() {
        int rand = (int) (Math.random() * 100000);
        rand = rand % size;
        // For example, a draw of 12345 with size 4 gives index 1.
        current = rand;

        return las.get(current);
    }

    @Override
    public ListenActicle prev() {
        return super.prev();
    }

    @Override
    public ListenActicle select() {
        if (size == 1)
            return la;

        int r = (int)(Math.random() * 10000000);
        r = r % size;

        return las.get(r);
    }
}
