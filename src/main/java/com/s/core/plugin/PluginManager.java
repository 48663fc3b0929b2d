package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;

import com.s.core.base.Logger2;

import java.util.ArrayList;
import java.util.List;

/**Loads the platform plugin, then the share plugin, and fans the activity's lifecycle out to them.*/
public final class PluginManager {
	private static final String[] PLUGIN_CLASSES = {
			"com.s.plugin.platform.SPlatformWrapper",
			"com.s.plugin.share.SShareWrapper"
	};
	private static PluginManager instance;
	private final List<PluginBase> plugins = new ArrayList<PluginBase>();

	public static synchronized PluginManager getInstance() {
		if(instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/**Each plugin is created once; init runs on every call, in load order.*/
	public void init(Activity act) {
		if(plugins.isEmpty()) {
			for(String className : PLUGIN_CLASSES) {
				try {
					plugins.add((PluginBase) Class.forName(className).newInstance());
				}
				catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
					Logger2.error("插件" + className + "加载失败: " + e);
				}
			}
		}
		for(PluginBase plugin : plugins) {
			plugin.init(act);
		}
	}

	/**The first loaded plugin of the given type, or null.*/
	public PluginBase getPlugin(Class<?> type) {
		for(PluginBase plugin : plugins) {
			if(type.isInstance(plugin)) {
				return plugin;
			}
		}
		return null;
	}

	public void onNewIntent(Intent intent) {
		for(PluginBase plugin : plugins) {
			plugin.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for(PluginBase plugin : plugins) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void release() {
		for(PluginBase plugin : plugins) {
			plugin.release();
		}
	}
}
