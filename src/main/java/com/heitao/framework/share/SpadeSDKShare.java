package com.heitao.framework.share;

import com.heitao.framework.SpadeSDKListener;
import com.s.core.callback.SPlugin;
import com.s.core.plugin.share.SIShareFinal;

/**The game's side of the share plugin: share results reach the listener (0 shared, 1 failed).*/
public final class SpadeSDKShare {
    private static SpadeSDKShare instance;

    public static synchronized SpadeSDKShare getInstance() {
        if (instance == null) {
            instance = new SpadeSDKShare();
        }
        return instance;
    }

    public void setListener(SpadeSDKListener listener) {
        SPlugin.getInstance().setCallback(SIShareFinal.class, listener);
    }
}
