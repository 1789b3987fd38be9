package app.crashinfo;

import app.crash.CrashInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Fills the report's "log" section with the error's printed stack trace (for a native log, the
 * log's text).
 */
public class LogInfoCollector {

    public void collect(final CrashInfo info, final Thread thread, final Throwable error) {
        if (error == null) {
            return;
        }
        final StringWriter text = new StringWriter();
        final PrintWriter writer = new PrintWriter(text);
        error.printStackTrace(writer);
        writer.flush();
        info.append("log", text.toString());
    }
}
