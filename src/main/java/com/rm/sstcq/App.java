/*
 * Keeps the running application in a static field set in onCreate, so code without a Context can
 * reach it.
 */
package com.rm.sstcq;

import android.app.Application;

/**
 * The application. Settings reads its preferences through getInstance(), which returns the
 * running application once it is created.
 */
public class App extends Application {
	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
