/*
 * Buffers timestamped log lines in one shared StringBuilder and hands them off in batches to a
 * background write task. appendLog and logException add text. The whole buffer is taken under its
 * lock, cleared and passed to sendLog once it grows past 2048 characters or when the delayed timer
 * fires, and sendLog wraps it for TaskManager. The singleton learns its session id and target
 * directory in onDispatch, which also arms the first flush. Only the result of the latest send is
 * examined in dispatch, and a failure is logged back into the buffer.
 */
package app.log;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.remote.Compressor;

import app.download2.TimerCallback;
import app.download2.TimerManager;

import app.json.AppUtils;

import app.logwrite.LogWriteTask;

import app.notify.TaskManager;

import app.dispatch.Dispatcher;

public class Logger implements TimerCallback, Dispatcher {
    /**
     * Global switch read by appendLog; while false, messages are dropped rather than buffered.
     */
    public static boolean enabled = true;
    public static Logger instance;
    /**
     * Pending text shared by every caller; appends and drains synchronize on this object, so a
     * drain never cuts a line in half.
     */
    public static final StringBuilder buffer = new StringBuilder();
    /**
     * Id of the most recent send, kept in 0..65535; dispatch ignores results that carry any other
     * id.
     */
    public int messageSeq = 0;
    /**
     * Pending flush timer id, where 0 means none is armed; while it is positive, startFlushTimer
     * will not arm another.
     */
    public int timerId;
    public int sessionId;
    public int sessionCode;
    public String logDir;

    public static void appendLog(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            synchronized (buffer) {
                // Each entry reads as the timestamp, a colon and the message, then a newline.
                buffer.append(AppUtils.formatDateMillis("MMdd HHmmss", System.currentTimeMillis()));
                buffer.append(": ");
                buffer.append(message);
                buffer.append("\n");
                // A flush is asked for only after the buffer passes 2048 characters; smaller
                // batches wait for the timer.
                if (buffer.length() > 2048) {
                    getInstance().startFlushTimer();
                }
            }
        }
    }

    public static void logException(Exception e, boolean isDebug) {
        StringWriter wr = new StringWriter();
        e.printStackTrace(new PrintWriter(wr));
        if (isDebug) {
            // keep only the app's own frames and cause lines, elide the rest
            StringBuilder sb = new StringBuilder();
            String stack = wr.toString();
            // Splitting on all three line-break forms puts each frame in its own entry, whatever
            // line ending printStackTrace used.
            String[] lines = stack.split("\n|\r\n|\r");
            for (String l : lines) {
                if (l.contains("com.wjt.") || l.contains("com.evsavex.") || (l.contains("Caused by:"))) {
                    sb.append(l);
                    sb.append("\n");
                } else {
                    // Each dropped frame still leaves a line of its own, so the filtered trace
                    // keeps the original number of lines.
                    sb.append("...");
                    sb.append("\n");
                }
            }
            appendLog(sb.toString());
            sb.delete(0, sb.length());
        } else {
            // Outside debug mode the full trace is logged unfiltered.
            appendLog(wr.toString());
        }
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }

        return instance;
    }

    public final void startFlushTimer() {
        if (timerId > 0) {
            return;
        }
        // Flush after one second; a negative id means the timer could not be armed.
        timerId = TimerManager.getInstance().sendDelayed(timerId, sessionId, 1000);
        if (timerId < 0) {
            synchronized (buffer) {
                buffer.append("log start timer fail:");
                buffer.append(timerId);
                buffer.append("\n");
                buffer.append("timer:\r");
                buffer.append(TimerManager.getInstance().dump());
                buffer.append("\n");
                // With no timer to drain it, the buffer is sent at once, after a note with the
                // error code and a timer dump.
                String m = buffer.toString();
                buffer.delete(0, buffer.length());
                sendLog(logDir, m);

            }
        }
    }

    public final void sendLog(String filePath, String message) {
        // The sequence wraps through 16 bits, so after 65535 the next send gets 0.
        messageSeq = (messageSeq + 1) & 0xffff;
        // The logger itself is the callback, so the outcome returns through dispatch under this
        // sequence number.
        Compressor compressor = new Compressor(messageSeq, filePath, message, this);
        LogWriteTask sendTask = new LogWriteTask((String) compressor.data, (String) compressor.param);
        TaskManager.getInstance().submit(sendTask, compressor);
    }

    @Override
    public boolean onEvent(int message, int param1, int param2, Object param3) {
        return false;
    }

    @Override
    public void onCancel(int id, Object param) {

    }

    @Override
    public void onDispatch(int id, int param, Object param2) {
        // Repeat dispatches for the current session are ignored, so the directory and first timer
        // are set once per session.
        if (sessionId != id) {
            sessionId = id;
            sessionCode = param;
            logDir = (String) param2;
            if (logDir == null || logDir.length() < 1) {
                // A null or empty directory falls back to a fixed relative default.
                logDir = "evsavex/Cache/log";
            }
            // The first flush is scheduled five seconds after the session starts.
            timerId = TimerManager.getInstance().sendDelayed(timerId, sessionId, 5000);
        }
    }

    @Override
    public String getName() {
        return "LHandle";
    }

    @Override
    public int getId() {
        return sessionId;
    }

    @Override
    public void dispatch(int reqId, boolean ok, int param1, Object param2, String message) {
        // Results of earlier sends are dropped, and so are writes that went through: only a
        // failed write is reported back.
        if (reqId != messageSeq) {
            return;
        }
        if (ok) {
            return;
        }
        // A failure detail that contains the GC_ENOSPC marker also posts message 562 with argument
        // 1.
        if (param2 != null) {
            String s = (String) param2;
            if (s.contains("GC_ENOSPC")) {
                TimerManager.getInstance().sendMessage(562, 1, 0, null);
            }
        }
        // The failure text goes into the buffer and is written with the next batch.
        appendLog(message);
    }

    @Override
    public void onTimeout(int id) {
        // Stale timer ids are ignored; setting timerId to 0 lets appendLog arm a new flush later.
        if (id != timerId) {
            return;
        }
        timerId = 0;
        if (buffer.length() > 0) {
            synchronized (buffer) {
                String m = buffer.toString();
                buffer.delete(0, buffer.length());
                sendLog(logDir, m);

            }
        }
    }

    /**
     * Drains and sends the buffer at once, without touching the timer.
     */
    public void flush() {
        if (buffer.length() > 0) {
            synchronized (buffer) {
                String m = buffer.toString();
                buffer.delete(0, buffer.length());
                sendLog(logDir, m);

            }
        }
    }

    @Override
    public boolean tryCancel(int id) {
        // The logger ends only when id differs from the current session. The buffer is then
        // discarded unsent and the singleton dropped, so getInstance builds a new one. The session
        // is cancelled only for a positive id.
        if (id != sessionId) {
            instance = null;
            if (id > 0) {
                TimerManager.getInstance().cancelId(sessionId, sessionCode, null);
            }
            synchronized (buffer) {
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
            }
            sessionId = 0;
            return true;
        }
        return false;
    }
}
