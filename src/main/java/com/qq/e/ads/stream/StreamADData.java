package com.qq.e.ads.stream;

/**
 * The stream an ad is shown in, sent with every order request and report.
 */
public class StreamADData {
    private final String streamId;

    /**
     * The id is kept as given, and null is not checked.
     */
    public StreamADData(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}
