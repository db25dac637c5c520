// Stand-in for usb-serial-for-android's SerialInputOutputManager (v3): a thread that reads the port
// and hands each chunk to the listener, and reports a read error once.
package com.ixvodor.wewinprinter_connect.usb.usbserial.util;

import com.ixvodor.wewinprinter_connect.usb.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

	public interface Listener {
		void onNewData(byte[] data);

		void onRunError(Exception e);
	}

	private final UsbSerialPort port;
	private volatile Listener listener;
	private volatile boolean running;
	private boolean debug;
	private Thread thread;

	public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
		this.port = port;
		this.listener = listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setDEBUG(boolean debug) {
		this.debug = debug;
	}

	public synchronized void start() {
		if (running) throw new IllegalStateException("Already started");
		running = true;
		thread = new Thread(this, "SerialInputOutputManager");
		thread.start();
	}

	public synchronized void stop() {
		running = false;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		try {
			while (running) {
				int count = port.read(buffer, 200);
				if (count > 0) {
					if (debug) System.out.println("USB read " + count + " bytes");
					Listener current = listener;
					if (current != null) current.onNewData(Arrays.copyOf(buffer, count));
				}
			}
		} catch (Exception e) {
			Listener current = listener;
			if (running && current != null) current.onRunError(e);
		} finally {
			running = false;
		}
	}
}
