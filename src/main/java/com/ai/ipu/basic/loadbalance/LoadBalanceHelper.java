/*
 * Puts one of three weighted selection strategies behind a single object. A plain list gives each
 * entry weight 1; otherwise callers pass their own weight map. The constructor builds the strategy
 * chosen by the enum once, and each getAddresses call delegates to it.
 */
package com.ai.ipu.basic.loadbalance;

import com.ai.ipu.basic.loadbalance.impl.HashLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.RandomLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.RoundRobinLoadBalance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负载均衡工具，用于快速的获取负载的项。
 */
public class LoadBalanceHelper<Type> {
	
	private ILoadBalance<Type> balance;
	private Map<Type,Integer> weights;
	
	public LoadBalanceHelper(LoadBalanceType type,List<Type> addresses){
		weights = new HashMap<>();
		for(Type t:addresses){
			// Duplicate list entries collapse into one map key that still has weight 1.
			weights.put(t, 1);
		}
		
		initBalance(type);
	}
	
	public LoadBalanceHelper(LoadBalanceType type,Map<Type,Integer> weights){
		// The map is used as given; each strategy copies the entries into its own list at
		// construction, so later changes to the map do not affect selection.
		this.weights = weights;
		
		initBalance(type);
	}
	
	private void initBalance(LoadBalanceType type){
		switch(type){
		case RoundRobin:
			this.balance = new RoundRobinLoadBalance<Type>(weights);
			break;
		case Random:
			this.balance = new RandomLoadBalance<Type>(weights);
			break;
		case Hash:
			this.balance = new HashLoadBalance<Type>(weights);
			break;
		}
	}
	
	public Type getAddresses(){
		// The empty key only matters for Hash, where "".hashCode() is 0, so the first slot is
		// always chosen.
		return balance.getAddresses("");
	}
	
	
	public Type getAddresses(String path){
		return balance.getAddresses(path);
	}
	
	public enum LoadBalanceType {
		RoundRobin,Random,Hash;
	}
	
}
