/*
 * Gives each distinct item a position in first-seen order and returns the first stored instance
 * for equal items.
 */
package com.evrivo.german_russian.deluxe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Cache{
	HashMap indexes = new HashMap();
	ArrayList items = new ArrayList();

	public final Object intern(final Object item) {
		final Integer id = (Integer) indexes.get(item);
		if (id != null)
			return items.get(id.intValue());
		else {
			int  size = items.size();
			// The new index is the list size before adding, so the third distinct item gets 2 and
			// map and list stay aligned.
			indexes.put(item, new Integer(size));
			items.add(item);
			return item;
		}
	}

	public final List getItems() {
		return Collections.unmodifiableList(items);
	}

	public final int indexOf(Object item) {
		Integer id = (Integer) indexes.get(item);
		// An unseen item is interned first, so its id is never null here.
		if (id == null)
			id = (Integer) indexes.get(intern(item));
		return id.intValue();
	}

	public final void clear() {
		indexes.clear();
		items.clear();
	}
}
