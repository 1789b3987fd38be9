/*
 * Writes the device maker, model, Android release, SDK level and supported ABIs into the "system"
 * section. The thread and error arguments are not read.
 */
package app.crashinfo;

import android.os.Build;

import app.crash.CrashInfo;

import java.util.Arrays;

/**
 * Fills the report's "system" section: the device and its Android version.
 */
public class SystemInfoCollector {

    public void collect(final CrashInfo info, final Thread thread, final Throwable error) {
        info.put("system", "manufacturer", Build.MANUFACTURER);
        info.put("system", "model", Build.MODEL);
        info.put("system", "android", Build.VERSION.RELEASE);
        info.put("system", "sdk_int", Build.VERSION.SDK_INT);
        // Arrays.toString turns the ABI array into one bracketed, comma-separated string.
        info.put("system", "abis", Arrays.toString(Build.SUPPORTED_ABIS));
    }
}
