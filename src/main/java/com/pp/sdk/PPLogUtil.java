/*
 * Wraps android.util.Log under one tag and gates info lines on a single static flag.
 */
package com.pp.sdk;

import android.util.Log;

/**
 * The app's log. i writes only while debug output is on (WindPPUtil.LogOnOff), e always. Messages
 * may be null (callers pass e.getMessage()).
 */
public class PPLogUtil {
    private static final String TAG = "PPLogUtil";
    /**
     * Static, so one switch governs every caller in the process; it stays false until setIsdebug
     * turns it on.
     */
    private static boolean isdebug = false;

    public static void setIsdebug(boolean debug) {
        isdebug = debug;
    }

    public static boolean isIsdebug() {
        return isdebug;
    }

    public static void i(String msg) {
        if (isdebug) {
            // String.valueOf writes a null message as the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg, String msg2) {
        i(msg + msg2);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, String msg2) {
        e(msg + msg2);
    }
}
