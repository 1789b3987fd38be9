/*
 * Runs the crash report cleaner against the app's crash directories under Robolectric. Native logs
 * become text reports carrying the CrashUploadConfig fields and system information, and a
 * collected exception is saved as a report. Cleanup and expiry prune the report and log
 * directories by the timestamp in each file name, and a count limit keeps the newest files. Files
 * are written straight into the CrashFiles directories, and then the cleaner's listings or the
 * directory contents are compared.
 */
package app.crash;

import static app.crash.CrashReportCleaner.parseTimestamp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.crashinfo.LogInfoCollector;
import app.fileutil.FileUtils;

import org.hera.crash.upload.CrashUploadConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportCleanerTest {

    /**
     * Files stamped six days back are dropped by expiry in these tests, while those stamped now
     * stay.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory first, so the helper works on a fresh directory.
     */
    private static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileUtils.writeBytes(text.getBytes(StandardCharsets.UTF_8), file);
        return file;
    }

    @Test
    public void turnsNativeLogsIntoReportsAndSavesAReport() throws Exception {
        File logs = CrashFiles.getLogDir(context);
        // The older log is empty; it is iterated first and yields null rather than a report.
        File empty = write(logs, "1700000000.log", "");
        File log = write(logs, "1700000100.log", "SIGSEGV at 0x0");

        Iterator<CrashReport> reports = CrashReportCleaner.reportIterator(context, new CrashUploadConfig("chan", "client-1", "1.2.3"));
        assertNull(reports.next());
        String text = new String(reports.next().data, StandardCharsets.UTF_8);
        assertFalse(reports.hasNext());
        // The report has a system section, where sdk_int is 35 under this test's setup, and an app
        // section holding the log text followed by a fallback marker.
        for (String part : new String[] {"timestamp: 1700000100", "channel: chan", "client_id: client-1",
                "app_version: 1.2.3", "[system]", "sdk_int: 35", "[app]", "SIGSEGV at 0x0\n**fallback native report**"}) {
            assertTrue(part, text.contains(part));
        }
        // remove() deletes the log behind the last returned report; the empty log is left on disk.
        reports.remove();
        assertFalse(log.exists());
        assertTrue(empty.exists());

        // An exception collected by LogInfoCollector is written to the current report file through
        // saveReport.
        CrashInfo info = new CrashInfo(CrashFiles.getReportDir(context), null);
        new LogInfoCollector().collect(info, Thread.currentThread(), new IllegalStateException("boom"));
        File current = CrashFiles.getReportFile(context, true);
        CrashReportCleaner.saveReport(context, info, current);
        assertTrue(FileUtils.readText(current).contains("IllegalStateException: boom"));
    }

    @Test
    public void cleanUpKeepsZipsAndExpiryDropsOldFiles() throws Exception {
        long now = System.currentTimeMillis();
        File reports = CrashFiles.getReportDir(context);
        // Log names carry seconds (now / 1000), while zip names carry milliseconds.
        File zip = write(reports, "crash_" + now + ".zip", "z");
        write(reports, "crash_" + (now - 6 * DAY) + ".zip", "z");
        write(reports, "crash.zip", "z");
        write(reports, "report.txt", "r");
        write(new File(reports, "dir.zip"), "inner", "i");
        File current = CrashFiles.getReportFile(context, true);
        write(current.getParentFile(), current.getName(), "c");

        // cleanUp deletes the current report and leaves three of the five entries; expiry then
        // keeps only the zip stamped now.
        CrashReportCleaner.cleanUp(context);
        assertFalse(current.exists());
        assertEquals(3, reports.list().length);
        CrashReportCleaner.deleteExpiredZips(context);
        assertArrayEquals(new String[] {zip.getName()}, reports.list());

        File logs = CrashFiles.getLogDir(context);
        File log = write(logs, now / 1000 + ".log", "l");
        write(logs, (now - 6 * DAY) / 1000 + ".log", "l");
        // native.log has no timestamp, and it goes along with the six-day-old log, leaving only
        // the log stamped now.
        write(logs, "native.log", "l");
        CrashReportCleaner.deleteExpiredLogs(context);
        assertArrayEquals(new String[] {log.getName()}, logs.list());
    }

    @Test
    public void parseTimestampReadsTheLastSuffixOrGivesZero() {
        // The number after the last underscore, with any extension dropped, is the timestamp, and
        // a name with no underscore is read whole; null, text, an empty suffix and "a_1" all give
        // 0.
        assertEquals(12345L, parseTimestamp("crash_12345.zip"));
        assertEquals(12345L, parseTimestamp("crash_12345"));
        assertEquals(12345L, parseTimestamp("12345"));
        assertEquals(7L, parseTimestamp("a_b_c_7"));
        assertEquals(0L, parseTimestamp(null));
        assertEquals(0L, parseTimestamp("a_1"));
        assertEquals(0L, parseTimestamp("crash_abc"));
        assertEquals(0L, parseTimestamp("crash_.zip"));
    }

    @Test
    public void countLimitKeepsTheNewestNineBesideTheCurrentReport() throws Exception {
        long now = System.currentTimeMillis();
        // Twelve zips and twelve logs, each one second older than the last, newest first.
        for (int i = 0; i < 12; i++) {
            write(CrashFiles.getReportDir(context), "crash_" + (now - i * 1000) + ".zip", "z");
            write(CrashFiles.getLogDir(context), (now / 1000 - i) + ".log", "l");
        }
        CrashReportCleaner.deleteExpiredZips(context);
        CrashReportCleaner.deleteExpiredLogs(context);

        List<File> zips = CrashReportCleaner.listZipFiles(context);
        List<File> logs = CrashReportCleaner.listLogFiles(context);
        // Nine of each survive; the lists come back oldest first, so index 0 is the ninth newest,
        // now minus 8 seconds.
        assertEquals(9, zips.size());
        assertEquals(9, logs.size());
        assertEquals("crash_" + (now - 8000) + ".zip", zips.get(0).getName());
        assertEquals((now / 1000 - 8) + ".log", logs.get(0).getName());
    }
}
