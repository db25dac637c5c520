package com.ai.ipu.mobile.common.contacts.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按类型分组的列表：值由分类器归到各自的类型下，类型按加入顺序排列，可再排序
 */
public class HashList<K, V> {
	private final ICategorizer<K, V> categorizer;
	private final List<K> types = new ArrayList<K>();
	private final Map<K, List<V>> values = new HashMap<K, List<V>>();

	public HashList(ICategorizer<K, V> categorizer) {
		this.categorizer = categorizer;
	}

	public void add(V value) {
		add(categorizer.getType(value), value);
	}

	public void add(K type, V value) {
		List<V> list = values.get(type);
		if (list == null) {
			list = new ArrayList<V>();
			values.put(type, list);
			types.add(type);
		}
		list.add(value);
	}

	public int typeSize() {
		return types.size();
	}

	public List<V> getValues(int typeIndex) {
		return values.get(types.get(typeIndex));
	}

	public void sortType(Comparator<K> comparator) {
		Collections.sort(types, comparator);
	}
}
