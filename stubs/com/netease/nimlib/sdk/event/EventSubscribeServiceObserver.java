/* Stand-in for the NetEase IM SDK: subscribed events as they arrive (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.event;

import java.util.List;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.model.Event;

public interface EventSubscribeServiceObserver {
    void observeEventChanged(Observer<List<Event>> observer, boolean register);
}
