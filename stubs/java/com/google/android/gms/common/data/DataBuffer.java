// Stand-in for Google Play services (common): the items a load hands back, in order.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * There is no close() here, unlike Play services' buffers.
 */
public abstract class DataBuffer<T> implements Iterable<T> {
	private final List<T> items;

	protected DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
