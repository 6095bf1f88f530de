/*
 * Checks DateUtil's duration and timestamp formatting on fixed inputs.
 */
package com.lanbetro.tv.Carcam.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    /** Durations in milliseconds become the cut positions and clock texts the video screens use. */
    @Test
    public void durationsAndCameraNames() {
        // 3665999 ms is 3665 s, that is 1 h 1 min 5 s; the leftover 999 ms is dropped, and
        // getTimemmss keeps 61 minutes instead of wrapping.
        assertEquals("01:01:05", DateUtil.getTimeHHmmss("3665999"));
        assertEquals("61:05", DateUtil.getTimemmss("3665000"));
        assertEquals("00:00", DateUtil.getTimemmss("not a number"));
        assertEquals("2024-01-01 12:01:30", DateUtil.toNewDateEx("20240101120130"));
        assertEquals("bad", DateUtil.toNewDateEx("bad"));
        assertEquals("2016-07-28", DateUtil.toyyyyMMdd("20160728"));
    }
}
