/*
 * Single static log method taking a WrapReusableULogData; it throws NoClassDefFoundError on every
 * call.
 */
package com.htc.report.ulog;

public final class WrapULog {

	public static void log(WrapReusableULogData obtain) {
		throw new NoClassDefFoundError();
	}
}
