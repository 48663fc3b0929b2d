/* Stand-in for the NetEase IM SDK: a published event (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.event.model;

import java.util.UUID;

public class Event {
    private final int eventType;
    private final int eventValue;
    private final long expiry;
    private boolean syncSelfEnable;
    private boolean broadcastOnlineOnly;
    private String config;
    private String publisherAccount;
    private String eventId;
    private long publishTime;

    /** expiry in seconds. */
    public Event(int eventType, int eventValue, long expiry) {
        this.eventType = eventType;
        this.eventValue = eventValue;
        this.expiry = expiry;
    }

    /** Stamped by the service when the event is published. */
    public void published(String account, long time) {
        publisherAccount = account;
        eventId = UUID.randomUUID().toString();
        publishTime = time;
    }

    public void setSyncSelfEnable(boolean syncSelfEnable) {
        this.syncSelfEnable = syncSelfEnable;
    }

    public boolean isSyncSelfEnable() {
        return syncSelfEnable;
    }

    public void setBroadcastOnlineOnly(boolean broadcastOnlineOnly) {
        this.broadcastOnlineOnly = broadcastOnlineOnly;
    }

    public boolean isBroadcastOnlineOnly() {
        return broadcastOnlineOnly;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public int getEventType() {
        return eventType;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventValue() {
        return eventValue;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
