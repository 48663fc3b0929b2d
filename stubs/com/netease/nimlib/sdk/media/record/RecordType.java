/* Stand-in for the NetEase IM SDK: the recording format (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC
}
