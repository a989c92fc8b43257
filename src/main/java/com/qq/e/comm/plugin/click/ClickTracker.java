/*
 * Owns one ClickInfo, which callers fill with the coordinates and times of a press and release
 * through its setters and then read back. A field holding -1 was not set after creation or after
 * the last reset.
 */
package com.qq.e.comm.plugin.click;

/**
 * Tracks where and when an ad view was pressed and released, for the click report.
 */
public class ClickTracker {
    /**
     * getClickInfo always returns this same object, so a change made through one reference is seen
     * by every holder.
     */
    private final ClickInfo clickInfo = new ClickInfo();

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    public static class ClickInfo {
        private float downX = -1, downY = -1, upX = -1, upY = -1;
        private long downTime = -1, upTime = -1;

        /**
         * Puts all six fields back to -1 so the same ClickInfo can be reused for the next click.
         */
        public void reset() {
            downX = downY = upX = upY = -1;
            downTime = upTime = -1;
        }

        public float getDownX() {
            return downX;
        }

        public void setDownX(float downX) {
            this.downX = downX;
        }

        public float getDownY() {
            return downY;
        }

        public void setDownY(float downY) {
            this.downY = downY;
        }

        public long getDownTime() {
            return downTime;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public float getUpX() {
            return upX;
        }

        public void setUpX(float upX) {
            this.upX = upX;
        }

        public float getUpY() {
            return upY;
        }

        public void setUpY(float upY) {
            this.upY = upY;
        }

        public long getUpTime() {
            return upTime;
        }

        public void setUpTime(long upTime) {
            this.upTime = upTime;
        }
    }
}
