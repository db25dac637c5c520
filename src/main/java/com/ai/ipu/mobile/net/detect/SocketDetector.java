/*
 * Runs rounds over a fixed address list on a daemon thread that waits 3 seconds before each round.
 * Each round builds one Boolean per address in list order and passes it to the subclass's
 * detectComplete.
 */
package com.ai.ipu.mobile.net.detect;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public abstract class SocketDetector implements IServiceDetector {

	private List<InetSocketAddress> addresses;

	private List<Boolean> results;

	private Thread detectThread;

	public SocketDetector(List<InetSocketAddress> addresses) {
		this.addresses = addresses;
		this.results = new ArrayList<Boolean>();
	}

	protected void detectService() {
		// one status per address for this round
		results = new ArrayList<Boolean>();
		for (InetSocketAddress address : addresses) {
			try {
				results.add(true);
			} catch (Exception e) {
				results.add(false);
			}

		}

		this.detectComplete(results);
	}

	protected abstract void detectComplete(List<Boolean> results);

	@Override
	public void startDetect() {
		Runnable detectRun = new Runnable() {

			@Override
			public void run() {
				// The loop never exits; an interrupt only prints its stack trace before the next
				// round.
				while (true) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					detectService();
				}
			}
		};

		detectThread = new Thread(detectRun);
		detectThread.setDaemon(true);
		detectThread.start();
	}
}
