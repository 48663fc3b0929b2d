/*
 * Keeps failed requests as JSON text in its own LuaErrorStore file, "s_net_configs". Removal
 * matches the exact string from NetConfig.toString, so a record must give the same text it was
 * stored as.
 */
package com.s.core.helper;

import android.content.Context;

import com.s.core.entity.NetConfig;

/**Failed framework requests waiting for the network report, kept across runs.*/
public final class NetConfigStore {
	private static NetConfigStore instance;
	private final LuaErrorStore items;

	private NetConfigStore(Context context) {
		items = new LuaErrorStore(context, "s_net_configs");
	}

	public static synchronized NetConfigStore getInstance(Context context) {
		if(instance == null) {
			instance = new NetConfigStore(context);
		}
		return instance;
	}

	public void remove(NetConfig netConfig) {
		items.update(netConfig.toString(), false);
	}
}
