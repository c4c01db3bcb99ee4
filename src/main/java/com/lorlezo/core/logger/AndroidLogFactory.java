/*
 * Supplies loggers that send every message to Android's log under one fixed tag, whatever class
 * they are created for. Each level method turns the message into text and writes "null" for a null
 * message. Every is...Enabled check returns true.
 */
package com.lorlezo.core.logger;

import android.util.Log;

public class AndroidLogFactory implements Logger.LogFactory {

    /**
     * All loggers made here share this tag, so the output does not show which class logged a
     * message.
     */
    private static final String TAG = "LorlezoFramework";

    @Override
    public Logger create(Class<?> clazz) {
        // Each call builds a new anonymous logger, and that logger never uses clazz.
        return new Logger() {

            @Override
            public boolean isDebugEnabled() {
                // Always true, so callers that guard messages behind these checks always build
                // them.
                return true;
            }

            @Override
            public void debug(Object log) {
                if (log != null) {
                    Log.d(TAG, log.toString());
                } else {
                    Log.d(TAG, "null");
                }
            }

            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            @Override
            public void info(Object log) {
                if (log != null) {
                    Log.i(TAG, log.toString());
                } else {
                    Log.i(TAG, "null");
                }
            }

            @Override
            public boolean isErrorEnabled() {
                return true;
            }

            @Override
            public void error(Object log) {
                if (log != null) {
                    Log.e(TAG, log.toString());
                } else {
                    Log.e(TAG, "null");
                }
            }

            @Override
            public void error(Object log, Throwable throwable) {
                if (log != null) {
                    Log.e(TAG, log.toString(), throwable);
                } else {
                    // With a null message, only the text "null" is written and the throwable is
                    // not passed on.
                    Log.e(TAG, "null");
                }
            }

            @Override
            public boolean isWarnEnabled() {
                return true;
            }

            @Override
            public void warn(Object log) {
                if (log != null) {
                    Log.w(TAG, log.toString());
                } else {
                    Log.w(TAG, "null");
                }
            }

            @Override
            public boolean isTraceEnabled() {
                return true;
            }

            // Trace messages go out at debug priority, the same as debug().
            @Override
            public void trace(Object log) {
                if (log != null) {
                    Log.d(TAG, log.toString());
                } else {
                    Log.d(TAG, "null");
                }
            }
        };
    }
}
