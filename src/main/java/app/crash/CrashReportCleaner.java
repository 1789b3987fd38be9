package app.crash;

import android.content.Context;

import app.crashinfo.AppInfoCollector;
import app.crashinfo.HeaderInfoCollector;
import app.crashinfo.LogInfoCollector;
import app.crashinfo.SystemInfoCollector;
import app.fileutil.FileUtils;

import org.hera.crash.upload.CrashUploadConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps crash files bounded: non-zip reports and zipped records live in the report dir, and .log
 * files live in the log dir. Both zips and logs are trimmed by age (five days) and by count
 * (maxFiles, including the current report).
 */
public class CrashReportCleaner {

    // ---------------------------------------------------------------------------------------------
    // CONFIGURATION PARAMETERS
    // ---------------------------------------------------------------------------------------------

    /** The time span after which reports should be deleted, in milliseconds. */
    private static long maxAgeMillis = 1000L * 60 * 60 * 24 * 5; // 5 days

    /**
     * The maximum number of files. These number includes both the current report and any unsent zip
     * files.
     */
    private static int maxFiles = 10;

    /**
     * Compares two Files by the numeric timestamp suffix they have.
     */
    private static Comparator<File> timestampComparator = new Comparator<File>() {
        @Override
        public int compare(final File o1, final File o2) {
            // Names without a parseable timestamp count as 0 and sort first, so they are the first
            // to go when trimming by count.
            return Long.compare(parseTimestamp(FileUtils.getBaseName(o1.getName())), parseTimestamp(FileUtils.getBaseName(o2.getName())));
        }
    };

    // ---------------------------------------------------------------------------------------------
    // PUBLIC UTILITIES
    // ---------------------------------------------------------------------------------------------

    /**
     * Extracts the timestamp that follows the last '_' of a file name, with or without a ".zip"
     * extension. Returns 0 if none can be parsed.
     */
    public static long parseTimestamp(final String name) {
        // Names shorter than 5 characters give 0 without parsing; for example "a_1" gives 0.
        if (name == null || name.length() < 5) {
            return 0;
        }

        try {
            // With no '_' the offset is 0 and the whole name is parsed. Example: "crash_12345.zip"
            // and "crash_12345" both give 12345.
            final int offset = name.lastIndexOf('_') + 1;
            final String timestamp;
            if (name.endsWith(".zip")) {
                timestamp = name.substring(offset, name.length() - 4);
            } else {
                timestamp = name.substring(offset);
            }
            return Long.parseLong(timestamp);
        } catch (final NumberFormatException e) {
            // do nothing
        } catch (final IndexOutOfBoundsException e) {
            // do nothing
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    // PUBLIC SERVICES
    // ---------------------------------------------------------------------------------------------

    /**
     * Iterates over the native log files, building a crash report from each.
     */
    public static Iterator<CrashReport> reportIterator(final Context context, final CrashUploadConfig config) {
        // Builds reports from .log files, oldest first. next() yields null for empty or
        // unbuildable files, and remove() deletes the file last returned.
        return reportIterator(listLogFiles(context), context, config);
    }

    /**
     * Cleans up the files that aren't .zip, typically reports and log files.
     */
    public static void cleanUp(final Context context) {
        // Deletes everything in the report dir that is not a regular .zip file, including
        // subdirectories.
        for (final File file : listNonZipFiles(context)) {
            try {
                FileUtils.deleteRecursively(file);
            } catch (final IOException e) {
                // Do nothing
            }
        }
        // The current report file is removed as well; a missing one is skipped.
        final File logFile = CrashFiles.getReportFile(context, false);
        if (logFile.exists()) {
            try {
                FileUtils.deleteRecursively(logFile);
            } catch (final IOException e) {
                // do nothing
            } catch (final IllegalArgumentException e) {
                // do nothing
            }
        }
    }

    /**
     * A null report leaves any existing file untouched. The old file is deleted before writing, so
     * an IOException leaves no stale copy behind.
     */
    public static void saveReport(final Context context, final CrashInfo report, final File file) {
        if (report == null) {
            return;
        }

        if (file.exists()) {
            file.delete();
        }
        try {
            final byte[] reportBytes = report.build(context).data;
            FileUtils.writeBytes(reportBytes, file);
        } catch (final IOException e) {
            // Do nothing.
        }
    }

    /**
     * Deletes all zip files older than five days, and in the end makes sure the file limit
     * isn't reached.
     */
    public static void deleteExpiredZips(final Context context) {
        final List<File> records = listZipFiles(context);
        // Timestamps are compared as milliseconds. Zips whose names don't parse get 0 and are
        // always deleted here.
        final long oldestNewest = System.currentTimeMillis() - maxAgeMillis;

        // Perform first pass, where we get rid of all the expired records. Note that we're assuming
        // files contain the timestamp as their suffix.
        for (final File zip : records) {
            final long timestamp = parseTimestamp(FileUtils.getBaseName(zip.getName()));
            if (timestamp < oldestNewest) {
                zip.delete();
            }
        }

        // Perform second pass, where we try to get rid of the oldest zips if we have too many items.
        final List<File> survivors = listZipFiles(context);
        // The list is rebuilt after the first pass so deleted files are not counted. Example: 12
        // survivors with maxFiles 10 gives extras 3, deleting the three oldest and leaving 9 plus
        // the current report.
        final int extras = survivors.size() + 1 - maxFiles; // +1 is used to account for the
        // current report that isn't a record.
        if (extras > 0) {
            for (int i = 0; i < extras; i++) {
                survivors.get(i).delete();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // INTERNALS
    // ---------------------------------------------------------------------------------------------

    /**
     * Lists records files in FIFO order (oldest first).
     */
    public static List<File> listZipFiles(final Context context) {
        // Sorted oldest first; the count trimming deletes from the front and relies on this order.
        final List<File> records = new ArrayList<File>();
        final File[] files = CrashFiles.getReportDir(context).listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isFile() && file.getName().endsWith(".zip")) {
                    records.add(file);
                }
            }
        }
        Collections.sort(records, timestampComparator);
        return records;
    }

    /**
     * Lists all files that aren't .zip, typically reports and log files.
     */
    static List<File> listNonZipFiles(final Context context) {
        final List<File> files = new ArrayList<File>();
        final File[] unsent = CrashFiles.getReportDir(context).listFiles();
        if (unsent != null) {
            for (final File file : unsent) {
                // Directories count as non-zip even when their names end in .zip.
                if (!file.isFile() || !file.getName().endsWith(".zip")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Deletes all log files older than five days, and in the end makes sure the file limit
     * isn't reached.
     */
    public static void deleteExpiredLogs(final Context context) {
        final List<File> records = listLogFiles(context);
        final long oldestNewest = System.currentTimeMillis() - maxAgeMillis;

        // Perform first pass, where we get rid of all the expired records.
        for (final File log : records) {
            try {
                // A log base name must be a whole number of seconds. It is scaled to milliseconds
                // before comparing; for example "1000.log" gives 1000000 ms. Names that don't
                // parse are deleted.
                final long timestamp = Long.parseLong(FileUtils.getBaseName(log.getName()));
                if (timestamp * 1000L < oldestNewest) {
                    log.delete();
                }
            } catch (final NumberFormatException e) {
                log.delete();
            }
        }

        // Perform second pass, where we try to get rid of the oldest logs if we have too many items.
        final List<File> survivors = listLogFiles(context);
        // Same count rule as for zips: the survivors plus the current report may not exceed
        // maxFiles.
        final int extras = survivors.size() + 1 - maxFiles; // +1 is used to account for the
        // current report that isn't a record.
        if (extras > 0) {
            for (int i = 0; i < extras; i++) {
                survivors.get(i).delete();
            }
        }
    }

    static List<File> listLogFiles(final Context context) {
        final List<File> records = new ArrayList<File>();
        final File logDir = CrashFiles.getLogDir(context);
        // A missing log dir yields an empty list.
        if (logDir.exists() && logDir.isDirectory()) {
            final File[] files = logDir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isFile() && file.getName().endsWith(".log")) {
                        records.add(file);
                    }
                }
            }
        }
        Collections.sort(records, timestampComparator);
        return records;
    }

    private static Iterator<CrashReport> reportIterator(final List<File> files,
                                                                 final Context context,
                                                                 final CrashUploadConfig config) {
        final Iterator<File> fileIterator = files.iterator();
        return new Iterator<CrashReport>() {
            // getTimestamp reads currentFile, so the collectors may run only inside next(), after
            // currentFile is set.
            private HeaderInfoCollector headerCollector = new HeaderInfoCollector(context, new HeaderInfoCollector.InfoProvider() {
                @Override
                public String getTimestamp() {
                    final String name = currentFile.getName();
                    final int pos = name.lastIndexOf(".");
                    // Strips the extension, so "1700.log" gives "1700". A name whose only dot is
                    // at the front is kept whole.
                    return pos > 0 ? name.substring(0, pos) : name;
                }

                @Override
                public String getChannelId() {
                    return config.channelId;
                }

                @Override
                public String getClientId() {
                    return config.clientId;
                }

                @Override
                public String getAppVersionName() {
                    return config.appVersionName;
                }
            });
            private SystemInfoCollector systemCollector = new SystemInfoCollector();

            private AppInfoCollector appCollector = new AppInfoCollector(context);

            private LogInfoCollector logCollector = new LogInfoCollector();
            private File currentFile;

            @Override
            public boolean hasNext() {
                return fileIterator.hasNext();
            }

            @Override
            public CrashReport next() {
                // Callers must skip null results, which come from empty or unbuildable files.
                currentFile = fileIterator.next();
                return readReport(currentFile);
            }

            /**
             * Reads the contents of the file and returns the report built from it
             */
            private CrashReport readReport(final File source) {
                final String rawCrashReport = FileUtils.readText(source);
                if (rawCrashReport == null || rawCrashReport.length() == 0) {
                    return null;
                }
                final CrashInfo crashInfo = new CrashInfo(CrashFiles.getLogDir(context), null);
                // The raw log reaches the collectors as a Throwable whose printed stack trace is
                // the file text followed by a marker line.
                Throwable fakeThrowable = new Throwable() {
                    @Override
                    public void printStackTrace(PrintWriter pw) {
                        pw.write(rawCrashReport);
                        pw.write("\n" + "**fallback native report**" + "\n");
                    }
                };
                // Each collector is isolated, so a failure in one still lets the others fill in
                // crashInfo.
                try {
                    headerCollector.collect(crashInfo, null, fakeThrowable);
                } catch (final Throwable e) {
                    // ignore
                }
                try {
                    systemCollector.collect(crashInfo, null, fakeThrowable);
                } catch (final Throwable e) {
                    // ignore
                }
                try {
                    appCollector.collect(crashInfo, null, fakeThrowable);
                } catch (final Throwable e) {
                    // ignore
                }
                try {
                    logCollector.collect(crashInfo, null, fakeThrowable);
                } catch (final Throwable e) {
                    // ignore
                }
                try {
                    return crashInfo.build(context);
                } catch (final Throwable e) {
                    return null;
                }
            }

            @Override
            public void remove() {
                // Must follow next(): it deletes the file last returned, and currentFile is null
                // before the first call.
                currentFile.delete();
            }
        };
    }
}
