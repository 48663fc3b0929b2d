package com.s.plugin.platform;

import android.app.Application;

/**The application base of a game that uses the platform plugin.*/
public class SPlatformApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
