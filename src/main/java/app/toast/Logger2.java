package app.toast;

/**
 * Logs through app.log.Logger2, the one log of the label-print stack.
 */
public final class Logger2 {
	private Logger2() {
	}

	public static void log(String message) {
		app.log.Logger2.log(message);
	}
}
