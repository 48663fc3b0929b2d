/*
 * The game's entry point for account, pay, role and anti-addiction calls. Each call looks up the
 * platform plugin through PluginManager afresh. When none is loaded (before SpadeSDK.init, or
 * after its class failed to load), the call does nothing and isLogined answers false. The listener
 * is kept in SPlugin under PlatformPlugin.class, which is where PlatformBase looks when it
 * reports.
 */
package com.heitao.framework.platform;

import com.heitao.framework.SpadeSDKListener;
import com.s.core.callback.SPlugin;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;

import java.util.Map;

/**The game's calls to the platform plugin; the results reach the listener as actions.*/
public final class SpadeSDKPlatform {
    private static SpadeSDKPlatform instance;

    public static synchronized SpadeSDKPlatform getInstance() {
        if (instance == null) {
            instance = new SpadeSDKPlatform();
        }
        return instance;
    }

    public void setListener(SpadeSDKListener listener) {
        // Works before init, since SPlugin does not depend on the plugins; a later call replaces
        // the earlier listener.
        SPlugin.getInstance().setCallback(PlatformPlugin.class, listener);
    }

    /**
     * The first loaded plugin that is a PlatformPlugin, or null.
     */
    private PlatformPlugin platform() {
        return (PlatformPlugin) PluginManager.getInstance().getPlugin(PlatformPlugin.class);
    }

    public boolean isLogined() {
        return platform() != null && platform().isLogined();
    }

    public void doLogin() {
        if (platform() != null) platform().doLogin();
    }

    public void doAccountSwitch() {
        if (platform() != null) platform().doAccountSwitch();
    }

    public void doExit() {
        if (platform() != null) platform().doExit();
    }

    public void doPay(Map<String, String> payInfo) {
        if (platform() != null) platform().doPay(payInfo);
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
        if (platform() != null) platform().setRoleInfo(roleInfo);
    }

    public void onRoleLevelUpgrade(int level) {
        if (platform() != null) platform().onRoleLevelUpgrade(level);
    }

    public void doAntiAddictionQuery() {
        if (platform() != null) platform().doAntiAddictionQuery();
    }
}
