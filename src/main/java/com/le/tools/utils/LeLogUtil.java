/*
 * Tag-based wrapper over android.util.Log. Every d, e, w, v and i overload forwards to one of the
 * four log methods. Those print only if the static debug flag, the instance's own switch or
 * Log.isLoggable(LOG_TAG, VERBOSE) is true. Each getInstance call builds a new instance with its
 * own tag and switch, while all instances share the debug flag.
 */
package com.le.tools.utils;

import android.util.Log;

public class LeLogUtil {
    /**
     * Used only for the isLoggable check and never as the output tag, so enabling this one tag
     * turns on output for every instance.
     */
    private static final String LOG_TAG = "LeEcoGameSDKTag";

    // LogUtil for LeSdk
    private String tag = "LeEcoGameSDK";
    private boolean log_switch;

    /**
     * Static: setBuildConfigDebug turns output on or off for all instances at once.
     */
    private static boolean BUILD_CONFIG_DEBUG = false;

    public static void setBuildConfigDebug(boolean isDebug) {
        BUILD_CONFIG_DEBUG = isDebug;
    }

    private LeLogUtil(String tag, boolean log_switch) {
        // Tags longer than 23 characters are cut to their first 23, e.g. a 30-character tag loses
        // its last 7; a null tag throws NullPointerException here.
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        this.tag = tag;
        this.log_switch = log_switch;
    }

    public static LeLogUtil getInstance(String tag) {
        // Switch off: this instance prints only through the debug flag or isLoggable.
        return new LeLogUtil(tag, false);
    }

    public static LeLogUtil getInstance(String tag, boolean log_switch) {
        return new LeLogUtil(tag, log_switch);
    }


    public void d(String format, Object... obj) {
        log(Log.DEBUG, format, obj);
    }


    public void d(Throwable t, String format, Object... obj) {
        log(Log.DEBUG, t, format, obj);
    }

    /**
     * Not passed through String.format, so a message like "50%" prints as written.
     */
    public void d(String msg) {
        log(Log.DEBUG, msg);
    }


    public void d(Throwable t, String msg) {
        log(Log.DEBUG, t, msg);
    }


    public void e(String format, Object... obj) {
        log(Log.ERROR, format, obj);
    }


    public void e(Throwable t, String format, Object... obj) {
        log(Log.ERROR, t, format, obj);
    }

    public void e(String msg) {
        log(Log.ERROR, msg);
    }

    public void e(Throwable t, String msg) {
        log(Log.ERROR, t, msg);
    }


    public void w(String format, Object... obj) {
        log(Log.WARN, format, obj);
    }


    public void w(Throwable t, String format, Object... obj) {
        log(Log.WARN, t, format, obj);
    }


    public void w(String msg) {
        log(Log.WARN, msg);
    }

    public void w(Throwable t, String msg) {
        log(Log.WARN, t, msg);
    }


    public void v(String format, Object... obj) {
        log(Log.VERBOSE, format, obj);
    }


    public void v(Throwable t, String format, Object... obj) {
        log(Log.VERBOSE, t, format, obj);
    }

    public void v(String msg) {
        log(Log.VERBOSE, msg);
    }


    public void v(Throwable t, String msg) {
        log(Log.VERBOSE, t, msg);
    }


    public void i(String format, Object... obj) {
        log(Log.INFO, format, obj);
    }


    public void i(Throwable t, String format, Object... obj) {
        log(Log.INFO, t, format, obj);
    }


    public void i(String msg) {
        log(Log.INFO, msg);
    }


    public void i(Throwable t, String msg) {
        log(Log.INFO, t, msg);
    }


    public void log(int priority, String format, Object... obj) {
        // Formatting runs even when nothing is printed, and a mismatched format such as "%d" with
        // no arguments throws instead of logging.
        final String msg = String.format(format, obj);

        if (BUILD_CONFIG_DEBUG || log_switch
                || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            // Priorities other than these five, such as Log.ASSERT, print nothing.
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
            }
        }
    }


    /**
     * Like the formatted log above, but adds t's stack trace to the output.
     */
    public void log(int priority, Throwable t, String format, Object... obj) {
        final String msg = String.format(format, obj);
        if (BUILD_CONFIG_DEBUG || log_switch
                || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, msg, t);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg, t);
                    break;
                case Log.INFO:
                    Log.i(tag, msg, t);
                    break;
                case Log.WARN:
                    Log.w(tag, msg, t);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg, t);
                    break;
            }
        }
    }


    /**
     * Same gate as the formatted variants, but msg is printed unformatted along with the
     * throwable's stack trace.
     */
    public void log(int priority, Throwable t, String msg) {
        if (BUILD_CONFIG_DEBUG || log_switch
                || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, msg, t);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg, t);
                    break;
                case Log.INFO:
                    Log.i(tag, msg, t);
                    break;
                case Log.WARN:
                    Log.w(tag, msg, t);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg, t);
                    break;
            }
        }
    }


    public void log(int priority, String msg) {
        if (BUILD_CONFIG_DEBUG || log_switch
                || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
            }
        }
    }
}
