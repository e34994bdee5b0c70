/*
 * Static-only class; initialize has an empty body and no effect.
 */
package com.fentenix.statistics.callback;

public final class CallbackRegistry {
	private CallbackRegistry() {
	}

	public static void initialize() {
	}
}
