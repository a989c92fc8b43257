package com.qq.e.comm.plugin.stream.task.event;

/**
 * A stream event with a JSON payload that may carry a rose_ad.
 */
public class RoseTaskEvent extends TaskEvent {
    /**
     * This is the raw JSON text. It is not parsed here.
     */
    public final String payload;

    public RoseTaskEvent(String payload) {
        this.payload = payload;
    }
}
