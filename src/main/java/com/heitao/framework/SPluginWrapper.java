/*
 * Static relays from the game activity's lifecycle to PluginManager's singleton. Only onDestroy,
 * onNewIntent and onActivityResult forward anything. Destroy calls release on each plugin, and the
 * other two pass their arguments to each plugin in load order. The other hooks do nothing.
 */
package com.heitao.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.plugin.PluginManager;

/**The game activity's lifecycle, handed to the plugins that have a hook for it.*/
public final class SPluginWrapper {
    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onRestart() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        // release leaves PluginManager's list in place, so a later init reuses the same plugin
        // objects and only runs their init again.
        PluginManager.getInstance().release();
    }

    public static void onNewIntent(Intent intent) {
        PluginManager.getInstance().onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onBackPressed() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
