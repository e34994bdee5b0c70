/*
 * Singleton created eagerly and reached through getInstance; init and start have empty bodies, so
 * calling them changes nothing.
 */
package com.fentenix.statistics.config;

import android.app.Activity;

public final class PayInitializer {
	private static final PayInitializer	instance	= new PayInitializer();

	private PayInitializer() {
	}

	public static PayInitializer getInstance() {
		return instance;
	}

	public void init(Activity activity) {
	}

	public void start() {
	}
}
