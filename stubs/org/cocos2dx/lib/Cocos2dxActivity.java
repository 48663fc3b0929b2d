/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it loads no
 * native library and creates no GL surface; it only creates the stand-in surface view, whose
 * queue runs the engine-thread work on the app's main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxGLSurfaceView.getInstance();
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
