package app.crash;

import android.content.Context;

import java.io.File;

/**
 * Where the crash files live, under the app's files dir: the report dir (reports and their zips),
 * the log dir (native .log files named by their time in seconds) and the current report file,
 * which is kept apart from both.
 */
public final class CrashFiles {

    private CrashFiles() {
    }

    public static File getReportDir(final Context context) {
        return new File(context.getFilesDir(), "crash/reports");
    }

    public static File getLogDir(final Context context) {
        return new File(context.getFilesDir(), "crash/logs");
    }

    /**
     * The current report file; with mkdirs its directory is made so that it can be written.
     */
    public static File getReportFile(final Context context, final boolean mkdirs) {
        final File file = new File(context.getFilesDir(), "crash/current_report");
        if (mkdirs) {
            file.getParentFile().mkdirs();
        }
        return file;
    }
}
