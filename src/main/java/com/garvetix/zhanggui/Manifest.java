/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.garvetix.zhanggui;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.garvetix.zhanggui.permission.JPUSH_MESSAGE";
	}
}
