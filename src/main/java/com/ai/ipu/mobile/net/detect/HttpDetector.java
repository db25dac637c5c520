/*
 * Probes a fixed list of URLs with HTTP POST requests on a background daemon thread every 3
 * seconds. Each round records one Boolean per URL in list order and hands that list to the
 * subclass through detectComplete.
 */
package com.ai.ipu.mobile.net.detect;

import com.ai.ipu.mobile.net.http.UnirestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HttpDetector {

	private List<String> urls;

	private List<Boolean> results;

	private Thread detectThread;

	public HttpDetector(List<String> urls) {
		this.urls = urls;
		this.results = new ArrayList<Boolean>();
	}

	protected void detectService() {
		// one status per url for this round
		results = new ArrayList<Boolean>();
		// The probe timeouts are set to 3000 and 5000 for the round; because every request
		// exception is caught, the restore below always runs.
		UnirestUtil.setTimeout(3000, 5000);

		for (String url : urls) {
			try {
				UnirestUtil.requestByPost(url, new HashMap<String, String>());
				results.add(true);
			} catch (Exception e) {

				// A failure whose message contains "Read timed out" still counts as up; every
				// other exception counts as down.
				results.add(e.getMessage() != null && e.getMessage().contains("Read timed out") ? true : false);
			}
		}

		UnirestUtil.restoreDefaultTimeout();

		this.detectComplete(results);
	}

	protected abstract void detectComplete(List<Boolean> results);

	public void startDetect() {
		Runnable detectRun = new Runnable() {

			@Override
			public void run() {
				// Loops for the life of the process: an interrupt is only printed and never stops
				// it, and the daemon flag keeps it from holding the process open.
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
