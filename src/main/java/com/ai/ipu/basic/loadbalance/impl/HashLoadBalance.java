/*
 * Maps a key to a target in a repeatable way. Each target is repeated in a list as many times as
 * its weight, and the key's hash picks one slot.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对key进行hash运算，然后根据权重进行取值
 */
public class HashLoadBalance<Type> implements ILoadBalance<Type>{

	private List<Type> addresses;
	private Integer total;

	public HashLoadBalance(Map<Type, Integer> addresses) {
		this.addresses = new ArrayList<Type>();
		for (Type address : addresses.keySet()) {
			Integer weight = addresses.get(address);
			for (int i = 0; i < weight; i++) {
				this.addresses.add(address);
			}
		}
		total = this.addresses.size();
	}

	@Override
	public Type getAddresses(String key) {
		// The remainder is taken before abs, so negative hashes still land in range: with total 3
		// and hashCode -7, -7 % 3 = -1, which gives index 1.
		int index = Math.abs(key.hashCode() % total);
		return this.addresses.get(index);
	}

}
