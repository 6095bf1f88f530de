/*
 * Holds immutable audio settings built by the Builder. The Builder starts from one channel, a
 * 16000 bitrate and 11025 Hz. Each with-method replaces one value and returns the same builder for
 * chaining, and build copies the current values into a new config.
 */
package com.lorsavex.sdk.av;

/**
 * Audio settings of a talk or broadcast session, made with {@link Builder}.
 */
public class SessionConfig {
    private final int audioChannels;
    private final int audioBitrate;
    private final int audioSampleRateInHz;

    /**
     * Values are copied here, so changing the builder afterwards does not affect configs that were
     * already built.
     */
    private SessionConfig(Builder b) {
        audioChannels = b.audioChannels;
        audioBitrate = b.audioBitrate;
        audioSampleRateInHz = b.audioSampleRateInHz;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioSampleRateInHz() {
        return audioSampleRateInHz;
    }

    public static class Builder {
        private int audioChannels = 1;
        private int audioBitrate = 16000;
        private int audioSampleRateInHz = 11025;

        public Builder withAudioChannels(int channels) {
            // No range check is made, and AudioEncoder treats any value other than 2 as mono.
            audioChannels = channels;
            return this;
        }

        public Builder withAudioBitrate(int bitrate) {
            audioBitrate = bitrate;
            return this;
        }

        public Builder withAudioSampleRateInHz(int rate) {
            audioSampleRateInHz = rate;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }
}
