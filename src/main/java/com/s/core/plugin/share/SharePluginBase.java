package com.s.core.plugin.share;

import com.s.core.base.Logger2;
import com.s.core.plugin.PluginBase;

import java.util.Arrays;
import java.util.Map;

/**The share plugin: shares to every configured social, to one target code, or to several.*/
public abstract class SharePluginBase extends PluginBase {
	public abstract String getShareSDKVersion();

	public void doShare(Map<String, Object> info) {
		Logger2.debug("doShare " + info);
	}

	public void doShare(Map<String, Object> info, int social) {
		Logger2.debug("doShare to " + social + " " + info);
	}

	public void doShare(Map<String, Object> info, int[] socials) {
		Logger2.debug("doShare to " + Arrays.toString(socials) + " " + info);
	}
}
