/*
 * Contract for picking one target from a pool, optionally guided by a key string.
 */
package com.ai.ipu.basic.loadbalance;

/**
 * 负载均衡器
 */
public interface ILoadBalance<Type> {

	Type getAddresses(String path);

}
