package com.ai.ipu.basic.thread;

import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.Messages;

/**
 * A named worker thread: runs execute(), hands any exception to error(), and while it runs can
 * be found by its name through IpuThreadManager. With a timeout it is interrupted when still
 * running that many seconds after it started.
 */
public abstract class IpuThread extends Thread {

	private final long timeout;

	public IpuThread(String name) {
		this(name, 0);
	}

	/**
	 * @param timeout seconds; 0 for none
	 */
	public IpuThread(String name, long timeout) {
		super(name);
		this.timeout = timeout;
	}

	protected abstract void execute() throws Exception;

	protected void error(Exception e) {
		IpuLoggerFactory.createLogger(IpuThread.class).error(getName() + Messages.THREAD_STOP, e);
	}

	@Override
	public void run() {
		IpuThreadManager.getInstance().register(this);
		if (timeout > 0) {
			Thread watcher = new Thread(getName() + "-timeout") {
				@Override
				public void run() {
					try {
						IpuThread.this.join(timeout * 1000);
					} catch (InterruptedException e) {
						return;
					}
					if (IpuThread.this.isAlive()) {
						IpuThread.this.interrupt();
					}
				}
			};
			watcher.setDaemon(true);
			watcher.start();
		}
		try {
			execute();
		} catch (Exception e) {
			error(e);
		} finally {
			IpuThreadManager.getInstance().unregister(this);
		}
	}
}
