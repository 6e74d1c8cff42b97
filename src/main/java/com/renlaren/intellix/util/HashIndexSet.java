/*
 * Assigns each distinct key a dense integer index and maps indexes back to keys. getIndex hands
 * out 0, 1, 2 and so on in first-request order from a shared counter. getKey rebuilds and sorts an
 * index-ordered copy of the map on every call, then binary-searches it.
 */
package com.renlaren.intellix.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HashIndexSet<T> implements Serializable {
	protected HashMap<T, Integer> m_map = new HashMap<T, Integer>();
	protected int m_largestIndex = 0;
	
	/**
	 * A key seen before returns its stored index, while a new key takes the counter's value, so
	 * keys a, b, a yield 0, 1, 0.
	 */
	public int getIndex(T key) {
		Integer item = m_map.get(key);
		if (item == null) {
			item = new Integer(m_largestIndex);
			m_map.put(key, item);
			++ m_largestIndex;
		}
		return item;
	}
	
	public int size() {
		return m_map.size();
	}
	
	public T getKey(int index) {
		Item[] array = new Item[m_map.entrySet().size()];
		int i = 0;
		for (Map.Entry<T, Integer> e : m_map.entrySet()) {
			array[i] = new Item<T>();
			array[i].index = e.getValue();
			array[i].key = e.getKey();
			++ i;
		}
		Arrays.sort(array);
		if (index < 0 || index >= array.length) {
			// not assigned yet: indexes run from 0 to the size less one
			return null;
		}
		// binary search to locate
		i = array.length >> 1;
		int l = 0, u = array.length;
		Item<T> item = array[i];
		// Halves the range [l, u) until the probe matches or one slot remains; the checks after
		// the loop test the probe and slot l.
		while (item.index != index && u - l > 1) {
			if (item.index < index) {
				l = i + 1;
			}
			else {
				u = i;
			}
			i = l + u >> 1;
			item = array[i];
		}
		if (array[i].index == index) {
			return (T)array[i].key;
		}
		if (array[l].index == index) {
			return (T)array[l].key;
		}
		return null;
	}
	
	class Item<T> implements Comparable<Item<T>> {
		int index;
		T key;
		
		public int compareTo(Item<T> o) {
			return index < o.index ? -1 : index > o.index ? 1 : 0;
		}
	}
}
