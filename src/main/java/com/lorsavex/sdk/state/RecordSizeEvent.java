/*
 * Immutable value pairing a recorded file size with a recorded time; both are fixed in the
 * constructor, and nothing converts their units.
 */
package com.lorsavex.sdk.state;

/**
 * Posted while recording locally: the file size so far and the recorded time.
 */
public class RecordSizeEvent {
    private final long size;
    private final long time;

    public RecordSizeEvent(long size, long time) {
        this.size = size;
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
