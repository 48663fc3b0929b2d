/*
 * Hosts the Cocos2d-x game and passes each lifecycle, result and permission callback on to a
 * ChannelJP made in onCreate. The channel sits in a static field so that static methods called
 * from Lua reach it through getChannel. On the way up (start, resume, results) the channel hears
 * after super; on the way down (pause, stop, destroy) it hears before super, so it always runs
 * while the activity is still fully up.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.seltarel.channel.ChannelJP;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: it creates the channel that bridges Lua to the SDK and hands it the
 * lifecycle. Lua calls static Java methods, so the channel is kept where getChannel() reaches it.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until the first onCreate, so getChannel returns null before then; a later activity's
     * onCreate replaces it.
     */
    private static ChannelJP channel;

    public static ChannelJP getChannel() {
        return channel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, so the engine is set up before the channel receives the
        // activity and the saved state.
        channel = new ChannelJP(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.onResume();
    }

    @Override
    protected void onPause() {
        // The channel pauses before the engine does.
        channel.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        channel.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        channel.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        channel.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        channel.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the channel alone decides what back does; the activity does not
        // finish by default.
        channel.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        channel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
