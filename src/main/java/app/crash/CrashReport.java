package app.crash;

/**
 * A built crash report: its text as bytes, ready to be written or sent.
 */
public class CrashReport {

    public final byte[] data;

    public CrashReport(final byte[] data) {
        this.data = data;
    }
}
