/*
 * Stand-in for the Cocos2d-x Lua bridge (no Lua VM here): every call that would reach Lua is
 * recorded, in order, and printed, so that a run can read what Lua got.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /**
     * One call that reached Lua: a function handle or a global function name, the string, and
     * whether it came from a queued engine event (the GL thread, which owns the Lua state).
     */
    public static final class LuaCall {
        public final int functionId;
        public final String globalName;
        public final String value;
        public final boolean onGLThread = Cocos2dxGLSurfaceView.isOnGLThread();

        LuaCall(int functionId, String globalName, String value) {
            this.functionId = functionId;
            this.globalName = globalName;
            this.value = value;
        }

        @Override
        public String toString() {
            return (globalName != null ? globalName : "#" + functionId) + " " + value;
        }
    }

    private static final List<LuaCall> calls = new ArrayList<LuaCall>();
    private static final List<Integer> released = new ArrayList<Integer>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record(new LuaCall(luaFunctionId, null, value));
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(new LuaCall(0, luaFunctionName, value));
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        return 0;
    }

    private static synchronized int record(LuaCall call) {
        calls.add(call);
        System.out.println("LUA<- " + call);
        return 0;
    }

    /** What reached Lua so far, oldest first. */
    public static synchronized List<LuaCall> calls() {
        return new ArrayList<LuaCall>(calls);
    }

    /** The function handles released so far, in order. */
    public static synchronized List<Integer> released() {
        return new ArrayList<Integer>(released);
    }

    public static synchronized void reset() {
        calls.clear();
        released.clear();
    }
}
