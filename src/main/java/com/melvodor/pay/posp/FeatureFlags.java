/*
 * Reports whether a feature is on; the shown code always returns false.
 */
package com.melvodor.pay.posp;

public class FeatureFlags {
	public static boolean isEnabled() {
		return false;
	}
}
