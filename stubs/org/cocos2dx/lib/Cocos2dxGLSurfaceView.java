/*
 * Stand-in for the Cocos2d-x engine's GL surface view: no renderer; queued events run in order
 * on the app's main thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    private static Cocos2dxGLSurfaceView instance;

    private static final ThreadLocal<Boolean> onGLThread = ThreadLocal.withInitial(() -> false);

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Cocos2dxGLSurfaceView getInstance() {
        if (instance == null) {
            instance = new Cocos2dxGLSurfaceView();
        }
        return instance;
    }

    public void queueEvent(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onGLThread.set(true);
                try {
                    runnable.run();
                } finally {
                    onGLThread.set(false);
                }
            }
        });
    }

    /** Whether the caller runs inside a queued event, where the engine's GL thread would run it. */
    static boolean isOnGLThread() {
        return onGLThread.get();
    }
}
