/* Stand-in for the NetEase IM SDK: SDK options; the in-process service needs none (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

public class SDKOptions {
}
