/*
 * Keeps a set of strings in a private SharedPreferences file under the key "items". NetConfigStore
 * reuses the class with its own file name.
 */
package com.s.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**Lua error reports that could not be sent, kept across runs until one is sent.*/
public final class LuaErrorStore {
	private static LuaErrorStore instance;
	private final SharedPreferences prefs;

	LuaErrorStore(Context context, String name) {
		// The application context, so the singleton holds no activity.
		prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized LuaErrorStore getInstance(Context context) {
		if(instance == null) {
			instance = new LuaErrorStore(context, "s_lua_errors");
		}
		return instance;
	}

	public void save(String data) {
		update(data, true);
	}

	public void remove(String data) {
		update(data, false);
	}

	synchronized void update(String data, boolean add) {
		// Copied because the set from getStringSet must not be changed in place. A write happens
		// only when add or remove changed the set, so saving a duplicate or removing an unknown
		// item writes nothing.
		Set<String> items = new HashSet<String>(prefs.getStringSet("items", new HashSet<String>()));
		if(add ? items.add(data) : items.remove(data)) {
			prefs.edit().putStringSet("items", items).apply();
		}
	}
}
