/*
 * Stand-in for the OpenVPN for Android engine's status hub: the engine can't be had here. It keeps
 * the log and byte-count listeners and the last byte count the engine reported.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    /** in, out, diffIn, diffOut */
    private static long[] mlastByteCount = {0, 0, 0, 0};

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static class LogItem {
        private final String message;

        LogItem(String message) {
            this.message = message;
        }

        public String getString(Context context) {
            return message;
        }
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static long[] getMlastByteCount() {
        return mlastByteCount;
    }

    /**
     * The engine reports its running totals here; listeners get them with the change since the
     * last report.
     */
    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - mlastByteCount[0];
        long diffOut = out - mlastByteCount[1];
        mlastByteCount = new long[]{in, out, diffIn, diffOut};
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
