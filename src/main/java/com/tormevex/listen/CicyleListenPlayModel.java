/*
 * Play model that hands every selection to the superclass's next() and adds no logic of its own.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class CicyleListenPlayModel extends SuperListenPlayModel {

	public CicyleListenPlayModel(ListenActicle la, List<ListenActicle> las) {
		super(la, las);
	}

	@Override
	public ListenActicle select() {
		return next();
	}

}
