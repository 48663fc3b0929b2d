/* Stand-in for the NetEase IM SDK: event subscription and publishing (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.event;

import java.util.List;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

public interface EventSubscribeService {
    InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request);

    InvocationFuture<List<String>> unSubscribeEvent(EventSubscribeRequest request);

    InvocationFuture<Event> publishEvent(Event event);
}
