/*
 * Routes debug, warning and error messages to android.util.Log, running String.format only when
 * arguments are supplied. A warning is also dropped when its format string is null or empty, while
 * debug and error messages are passed on whenever enableLogging is true.
 */
package com.oblavex.app.common.utils;

import android.text.TextUtils;

/**
 * Logger class, all logs are routed through this class.
 */
public class KlLog {

    private static final boolean enableLogging = true;

    public static final void d(String tag, String format, Object... args){
        if (enableLogging){
            android.util.Log.d(tag, formatString(format, args));
        }
    }

    public static final void w(String tag, String format, Object... args){
        if (shouldLog(format)){
            android.util.Log.w(tag, formatString(format, args));
        }
    }

    public static final void e(String tag, String format, Object... args){
        if (enableLogging){
            android.util.Log.e(tag, formatString(format, args));
        }
    }

    /**
     * With no arguments the message is returned unchanged, so a literal '%' in it is never read as
     * a format specifier. With arguments, a malformed specifier makes String.format throw.
     */
    private static String formatString(String message, Object... args) {
        if (args.length > 0) {
            return String.format(message, args);
        } else {
            return message;
        }
    }

    private static boolean shouldLog(String message) {
        if (enableLogging && !TextUtils.isEmpty(message))
            return true;
        return false;
    }

}
