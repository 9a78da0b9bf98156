package com.oblalio.core.common.event;

/**
 * true starts the heartbeat of the logged-in user, false stops it.
 */
public class HeartbeatEvent {
    /**
     * UnionSDK cancels any pending beat first, whatever the value.
     */
    private final boolean start;

    public HeartbeatEvent(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }
}
