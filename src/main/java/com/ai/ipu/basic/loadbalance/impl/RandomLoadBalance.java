/*
 * Picks a target at random, with probability in proportion to its weight. It expands each target
 * into weight copies in a list and then draws a uniform index. The key is ignored.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 随机地址获取
 */
public class RandomLoadBalance<Type> implements ILoadBalance<Type> {

    private List<Type> addresses;
    private Integer total;

    public RandomLoadBalance(Map<Type, Integer> addresses) {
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
        Random random = new Random();
        // With weights A=2 and B=1 the list has three slots, two of them A, so A is returned about
        // two thirds of the time. A new Random is created on each call.
        int index = random.nextInt(total);
        return this.addresses.get(index);
    }

}
