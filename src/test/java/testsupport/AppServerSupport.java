package testsupport;

import java.io.IOException;
import java.net.BindException;

import standin.appserver.AppServer;

/**
 * Starts the app server stand-in once for the test run, on the port the app's config names.
 */
public final class AppServerSupport {
	private static AppServer server;

	private AppServerSupport() {
	}

	/**
	 * @return the server this class started, or null when another sandbox of this run already serves the port
	 */
	public static synchronized AppServer start() throws IOException {
		if (server == null) {
			try {
				server = AppServer.start(AppServer.DEFAULT_PORT);
			} catch (BindException e) {
				return null;
			}
		}
		return server;
	}
}
