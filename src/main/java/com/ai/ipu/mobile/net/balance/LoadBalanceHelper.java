/*
 * Picks a server address from a weighted list using one of three strategies. Either constructor
 * builds hosts, in which each server is repeated as many times as its weight, so picking a uniform
 * index over hosts favours heavier servers. refreshHosts rebuilds that same list from per-server
 * up/down flags, and getHost reads it through polling, random or hash selection.
 */
package com.ai.ipu.mobile.net.balance;

import android.util.Log;

import com.ai.ipu.mobile.device.DeviceInfoUtil;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LoadBalanceHelper {

	private List<InetSocketAddress> servers;

	private List<Integer> weights;

	private List<InetSocketAddress> hosts;

	/**
	 * Static, so every helper instance advances the same counter.
	 */
	private static int pollIndex = 0;

	/**
	 * servers and weights are parallel lists: weights.get(i) is the repeat count for
	 * servers.get(i).
	 */
	public LoadBalanceHelper(List<InetSocketAddress> servers, List<Integer> weights) {
		this.servers = servers;
		this.weights = weights;

		this.buildWeightedHosts();
	}

	public LoadBalanceHelper(List<Map<String, Object>> servers) {
		// On a null or empty list only an error is logged and hosts stays null.
		if (servers == null || servers.size() == 0) {
			Log.e(TAG, "count-servers.xml配置列表解析异常！");
			return;
		}
		hosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>());
		this.servers = new LinkedList<InetSocketAddress>();
		this.weights = new LinkedList<Integer>();

		for (int i = 0; i < servers.size(); i++) {
			Map<String, Object> server = servers.get(i);
			int weight = Integer.parseInt(server.get(WEIGHT_KEY).toString());
			// A zero or negative weight stops parsing, so that entry and every entry after it are
			// left out.
			if (weight <= 0) {
				break;
			}
			// Each entry needs "ip", "port" and "weight" values whose toString parses as needed;
			// for example weight 3 adds three equal addresses to hosts.
			for (int w = 0; w < weight; w++) {
				InetSocketAddress item = new InetSocketAddress(server.get(IP_KEY).toString(),
						Integer.parseInt(server.get(PORT_KEY).toString()));
				hosts.add(item);
			}
			// The last address added stands for the server, keeping servers and weights aligned by
			// index for refreshHosts.
			this.servers.add(hosts.get(hosts.size() - 1));
			this.weights.add(weight);
		}

	}

	private InetSocketAddress getHashHost() {
		List<InetSocketAddress> hosts = this.getHosts();
		String localAddress = DeviceInfoUtil.getIP();
		int hashCodeVal = localAddress.hashCode();
		// Math.abs keeps the index non-negative: a hash of -7 over 3 hosts gives -7 % 3 = -1, so
		// index 1. The same device IP always maps to the same slot while the list is unchanged.
		int index = Math.abs(hashCodeVal % hosts.size());
		return hosts.get(index);
	}

	private InetSocketAddress getPollingHost() {
		List<InetSocketAddress> hosts = this.getHosts();
		// With servers A (weight 2) and B (weight 1), hosts is [A, A, B] and successive calls
		// return A, A, B, A, ...
		InetSocketAddress server = hosts.get(pollIndex % hosts.size());
		pollIndex++;
		return server;
	}

	private InetSocketAddress getRandomHost() {
		List<InetSocketAddress> hosts = this.getHosts();
		int index = new Random().nextInt(hosts.size());
		return hosts.get(index);
	}

	private static String IP_KEY = "ip";
	private static String PORT_KEY = "port";
	private static String WEIGHT_KEY = "weight";

	private void buildWeightedHosts() {
		// A missing or mismatched weight list leaves hosts null, so later getHost calls have no
		// list to index.
		if (weights == null || weights.size() != servers.size()) {
			Log.e(TAG, "权重配置异常，权重无法生效~");
			return;
		}
		hosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>());

		int maxLen = servers.size();
		for (int i = 0; i < maxLen; i++) {
			InetSocketAddress server = servers.get(i);
			int weight = weights.get(i);
			for (int w = 0; w < weight; w++) {
				hosts.add(server);
			}
		}
	}

	public static String TAG = "LoadBalanceHelper";

	public enum Strategy {
		polling, random, hashcode
	}

	public InetSocketAddress getHost(Strategy strategy) {
		InetSocketAddress server = null;
		switch (strategy) {
		case polling:
			server = this.getPollingHost();
			break;
		case random:
			server = this.getRandomHost();
			break;
		case hashcode:
			server = this.getHashHost();
			break;
		// An unmatched strategy leaves the result null.
		default:

		}

		return server;
	}

	/**
	 * Returns the live list rather than a copy, so callers see changes made by refreshHosts.
	 */
	public List<InetSocketAddress> getHosts() {
		return hosts;
	}

	/**
	 * stats must hold one entry per server in the same order, otherwise nothing changes. Only an
	 * explicit FALSE drops a server; true or null keep it with its full weight.
	 */
	public void refreshHosts(List<Boolean> stats) {
		int lens = servers.size();
		if (stats.size() != lens) {
			Log.e(TAG, "服务状态列表异常，无法刷新服务列表~");
			return;
		}

		// Servers marked down in stats are left out of the rebuilt weighted list.
		hosts.clear();
		for (int i = 0; i < lens; i++) {
			if (Boolean.FALSE.equals(stats.get(i))) {
				continue;
			}
			int weight = weights.get(i);
			for (int w = 0; w < weight; w++) {
				hosts.add(servers.get(i));
			}
		}
	}

}
