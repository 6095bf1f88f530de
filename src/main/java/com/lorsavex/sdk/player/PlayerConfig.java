/*
 * Holds the playback timing settings a player reads: start buffer, connect timeout, retry step,
 * longest stream gap and a low-latency flag. A config made with new starts with every int at 0 and
 * the flag false. Builder instead sets 1000, 5000, 100, 5000 and false, and build() copies them
 * into a fresh config through its setters. Builder has no setters, so each build() yields those
 * defaults, which the config's own setters can change afterwards.
 */
package com.lorsavex.sdk.player;

public class PlayerConfig {
    private int bufferStartMs;//开始前缓冲多少毫秒才开始播放(默认1000毫秒)

    private int timeoutMs;//播放超时,连接服务器最长时间(默认5秒)
    private int stepMs; //连接超时失败后,重试间隔时间(默认100毫秒)
    private int maxWaitMs;//视频最长断流时间(默认5秒)
    private boolean lowLatency;//是否低延迟播放(默认false)

    public int getBufferStartMs() {
        return bufferStartMs;
    }

    public void setBufferStartMs(int bufferStartMs) {
        this.bufferStartMs = bufferStartMs;
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }
    public int getTimeoutMs(){
        return timeoutMs;
    }

    public void setTimeoutMs(int value) {
        timeoutMs = value;
    }

    public int getStepMs() {
        return stepMs;
    }

    public void setStepMs(int value) {
        stepMs = value;
    }

    public int getMaxWaitMs() {
        return maxWaitMs;
    }

    public void setMaxWaitMs(int maxWaitMs) {
        this.maxWaitMs = maxWaitMs;
    }
    public boolean isLowLatency(){
        return lowLatency;
    }
    /**
     * builder模式配置类构建器
     */
    public static class Builder {
        private int bufferStartMs; //开始缓冲毫秒,默认1000毫秒
        private int timeoutMs;//播放超时,连接服务器最长时间,默认5000毫秒
        private int stepMs; //连接超时失败后,重试间隔时间,默认100毫秒
        private int maxWaitMs;//视频最长断流时间,默认5000毫秒
        private boolean lowLatency;//是否低延迟播放,默认false

        /**
         * 初始化必须配置项
         */
        public Builder() {
            // Defaults are applied here, so build() never copies zero values.
            applyDefaults();
        }

        /**
         * 将所有可配置项设置为默认值
         */
        private void applyDefaults() {
            this.bufferStartMs = 1000;
            this.timeoutMs = 5000;
            this.stepMs = 100;
            this.maxWaitMs = 5000;
            this.lowLatency = false;
        }

        /**
         * 构建配置类
         *
         * @return 构建好的配置类
         */
        public PlayerConfig build() {
            PlayerConfig config = new PlayerConfig();
            config.setTimeoutMs(this.timeoutMs); //设置超时的毫秒
            config.setBufferStartMs(this.bufferStartMs);//设置开始缓冲的毫秒
            config.setMaxWaitMs(this.maxWaitMs); //设置最长断流的毫秒
            config.setStepMs(this.stepMs); //设置重试间隔的毫秒
            config.setLowLatency(this.lowLatency);
            return config;
        }

    }

}
