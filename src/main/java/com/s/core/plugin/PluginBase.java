package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;

/**A plugin that PluginManager loads, starts and passes the activity's lifecycle to.*/
public abstract class PluginBase {
	private Activity activity;

	public void init(Activity act) {
		activity = act;
	}

	public Activity getActivity() {
		return activity;
	}

	protected void onNewIntent(Intent intent) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void release() {
	}
}
