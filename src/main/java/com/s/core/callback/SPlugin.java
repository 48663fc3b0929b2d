package com.s.core.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the game-facing callbacks, keyed by the plugin type that reports through them
 * (PlatformPlugin for platform actions, SIShareFinal for share results).
 */
public final class SPlugin {
	public interface Callback {
		void _callback(int code, Map<String, String> result);
	}

	private static final Callback NONE = new Callback() {
		@Override
		public void _callback(int code, Map<String, String> result) {
		}
	};

	private static SPlugin instance;
	private final Map<Class<?>, Callback> callbacks = new HashMap<Class<?>, Callback>();

	public static synchronized SPlugin getInstance() {
		if(instance == null) {
			instance = new SPlugin();
		}
		return instance;
	}

	public synchronized void setCallback(Class<?> key, Callback callback) {
		callbacks.put(key, callback);
	}

	/**Never null: a key with nothing registered gets a callback that drops the result.*/
	public synchronized Callback getCallback(Class<?> key) {
		Callback callback = callbacks.get(key);
		return callback == null ? NONE : callback;
	}
}
