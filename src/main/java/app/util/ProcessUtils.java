/*
 * Finds the current process name by trying three sources in turn and returning the first that
 * yields one. The sources are the platform API on Android P and later, the activity manager's list
 * of running processes matched by pid, and the kernel's command-line file for this process.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import app.core.AppContext;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The name of the process this code runs in; "" when it cannot be told. */
public class ProcessUtils {
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        Context context = AppContext.getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Either the service or the list can be null, which skips straight to the file
            // fallback.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        }
        // /proc/self/cmdline holds the arguments separated by NUL bytes, so the bytes up to the
        // first NUL are the process name; only the first 256 bytes are read.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            // end < n also covers n == -1 for an empty file: end stays 0 and an empty string is
            // returned.
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
