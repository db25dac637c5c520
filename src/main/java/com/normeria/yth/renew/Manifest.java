/*
 * Holds the custom permission names as string constants in the nested permission class.
 */
package com.normeria.yth.renew;

public final class Manifest {
	public static final class permission {
		public static final String EXITAPP="com.normeria.yth.renew.permission.EXITAPP";
		public static final String JPUSH_MESSAGE="com.normeria.yth.renew.permission.JPUSH_MESSAGE";
	}
}
