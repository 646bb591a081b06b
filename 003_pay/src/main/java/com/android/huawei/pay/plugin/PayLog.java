/*
 * Logging facade; all three methods forward tag and text to DebugLog.logError.
 */
package com.android.huawei.pay.plugin;

/**
 * 003 的日志入口，统一交给 DebugLog
 */
public final class PayLog {
    public static void i(String tag, String info) {
        DebugLog.logError(tag, info);
    }

    public static void is(String tag, String info) {
        DebugLog.logError(tag, info);
    }

    public static void e(String tag, String info) {
        DebugLog.logError(tag, info);
    }
}
