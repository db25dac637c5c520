package com.ai.ipu.basic.struc.hash;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in insertion order and finds them by position.
 */
public class HashTable<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * The position of the key, or -1 when absent.
	 */
	public int indexOf(K key) {
		int i = 0;
		for (K k : keySet()) {
			if (k == null ? key == null : k.equals(key)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * The key at that position as text, or null when there is none.
	 */
	public String indexOf(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		Iterator<K> keys = keySet().iterator();
		for (int i = 0; i < index; i++) {
			keys.next();
		}
		K key = keys.next();
		return key == null ? null : key.toString();
	}

	/**
	 * The value at that position, or null when there is none.
	 */
	public V indexOfValue(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		Iterator<V> values = values().iterator();
		for (int i = 0; i < index; i++) {
			values.next();
		}
		return values.next();
	}
}
