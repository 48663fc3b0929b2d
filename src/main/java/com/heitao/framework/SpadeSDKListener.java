package com.heitao.framework;

import com.s.core.callback.SPlugin;

import java.util.Map;

/**
 * The game's receiver of SDK results. Platform actions: 1 init ok, 2 init failed, 3 login ok,
 * 4 login failed, 5 logout ok, 6 logout failed, 7 pay ok, 8 pay failed, 10 game exit,
 * 13 anti-addiction result. Share codes: 0 shared, 1 failed.
 */
public interface SpadeSDKListener extends SPlugin.Callback {
    void onCallBack(int action, Map<String, String> result);

    @Override
    default void _callback(int code, Map<String, String> result) {
        onCallBack(code, result);
    }
}
