package com.ai.ipu.mobile.common.contacts.helper;

/**
 * 给一个值归类
 */
public interface ICategorizer<K, V> {

	K getType(V value);
}
