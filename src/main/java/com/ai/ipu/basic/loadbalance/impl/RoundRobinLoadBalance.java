/*
 * Cycles through targets in list order, where each target fills as many consecutive slots as its
 * weight, and wraps back to the first slot after the last one. The shared cursor is read and
 * advanced under a lock.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮询获取实现
 */
public class RoundRobinLoadBalance<Type> implements ILoadBalance<Type> {

    /**
     * Position of the next slot to hand out, kept between 0 and total.
     */
    private Integer index = 0;
    private List<Type> addresses;
    private Integer total;

    public RoundRobinLoadBalance(Map<Type, Integer> addresses) {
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
        // An empty pool returns null instead of indexing an empty list.
        if (this.addresses.isEmpty()) {
            return null;
        } else {
            Type result;
            // The lock is on the class object, so calls on every instance of this class queue
            // here, not only calls on this one.
            synchronized (RoundRobinLoadBalance.class) {
                // The wrap happens before the read, so with total 3 the indexes run 0, 1, 2, 0, 1,
                // and so on.
                if (index >= total) {
                    index = 0;
                }
                result = this.addresses.get(index);
                index = index + 1;
            }
            return result;
        }
    }
}
