/*
 * Static helpers that turn an error into a thrown PushException; every error overload throws, and
 * none returns normally.
 */
package com.ai.mobile.im.util;

public class PushUtility {

	public static void error(String exceptionMsg) {
		PushException exce = new PushException(exceptionMsg);
		throw exce;
	}

	public static void error(String exceptionMsg,String errCode) {
		PushException exce = new PushException(exceptionMsg,errCode);
		throw exce;
	}

	public static void error(String exceptionMsg, Throwable cause) {
		PushException exce = new PushException(exceptionMsg, cause);
		throw exce;
	}

	public static void error(Throwable ce) {
		// An existing PushException is rethrown unchanged, so it is never wrapped a second time.
		if (ce instanceof PushException) {
			throw (PushException) ce;
		}
		PushException exce = new PushException(ce);
		throw exce;
	}

	public static Throwable getBottomException(Throwable exce) {
		if (exce == null) {
			return null;
		}
		Throwable btexce = exce;
		// Follows getCause down to the deepest throwable; a throwable with no cause is returned as
		// it is.
		while (btexce.getCause() != null) {
			btexce = btexce.getCause();
		}
		return btexce;
	}

}
