package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running IpuThreads by name.
 */
public class IpuThreadManager {

	private static final IpuThreadManager instance = new IpuThreadManager();

	private final Map<String, Thread> threads = new ConcurrentHashMap<String, Thread>();

	private IpuThreadManager() {
	}

	public static IpuThreadManager getInstance() {
		return instance;
	}

	/**
	 * The running thread of that name, or null.
	 */
	public Thread getThread(String name) {
		return threads.get(name);
	}

	void register(Thread thread) {
		threads.put(thread.getName(), thread);
	}

	void unregister(Thread thread) {
		threads.remove(thread.getName(), thread);
	}
}
