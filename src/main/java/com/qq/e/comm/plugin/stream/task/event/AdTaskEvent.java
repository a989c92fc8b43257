package com.qq.e.comm.plugin.stream.task.event;

/**
 * A stream event with a JSON payload (idle_ad, ending_ad) and the stream's timestamp in seconds.
 */
public class AdTaskEvent extends TaskEvent {
    public final String payload;
    /**
     * Seconds as carried by the stream, held in an int, not milliseconds.
     */
    public final int timestamp;

    public AdTaskEvent(String payload, int timestamp) {
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
