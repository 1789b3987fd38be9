/*
 * Writes "key: value" lines into the report's "header" section in a fixed order: the four provider
 * values, the process name, then the thread name when a thread is given. The provider's values are
 * taken as they are. This class only works out the process name, by matching the current pid
 * against ActivityManager's running processes.
 */
package app.crashinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.crash.CrashInfo;

import java.util.List;

/**
 * Fills the report's "header" section: the crash time, channel, client id and app version the
 * provider gives, the process and the crashed thread when known.
 */
public class HeaderInfoCollector {

    /** The header values of the crash being collected. */
    public interface InfoProvider {
        String getTimestamp();

        String getChannelId();

        String getClientId();

        String getAppVersionName();
    }

    private final Context context;
    private final InfoProvider provider;

    public HeaderInfoCollector(final Context context, final InfoProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public void collect(final CrashInfo info, final Thread thread, final Throwable error) {
        info.put("header", "timestamp", provider.getTimestamp());
        info.put("header", "channel", provider.getChannelId());
        info.put("header", "client_id", provider.getClientId());
        info.put("header", "app_version", provider.getAppVersionName());
        info.put("header", "process", processName());
        // With no thread the line is left out rather than written empty.
        if (thread != null) {
            info.put("header", "thread", thread.getName());
        }
    }

    private String processName() {
        final int pid = Process.myPid();
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // When there is no ActivityManager, no process list or no match, the pid itself is
        // written, so pid 4321 gives "4321".
        return String.valueOf(pid);
    }
}
