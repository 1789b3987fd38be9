package app.crash;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known of one crash, gathered in named sections by the collectors (app.crashinfo) and
 * built into a report's text: the app's package, the dir the crash's files came from (the log dir
 * for native logs, the report dir for Java crashes), the extra lines given, then each section as
 * "[name]" followed by its lines.
 */
public class CrashInfo {

    private final File dir;
    private final Map<String, String> extras;
    private final Map<String, StringBuilder> sections = new LinkedHashMap<String, StringBuilder>();

    /**
     * @param dir    the directory the crash's files came from
     * @param extras extra "key: value" lines for the top of the report, or null for none
     */
    public CrashInfo(final File dir, final Map<String, String> extras) {
        this.dir = dir;
        this.extras = extras;
    }

    /** Adds a "key: value" line to the section. */
    public synchronized void put(final String section, final String key, final Object value) {
        append(section, key + ": " + value + "\n");
    }

    /** Adds text to the section as it is. */
    public synchronized void append(final String section, final String text) {
        StringBuilder lines = sections.get(section);
        if (lines == null) {
            lines = new StringBuilder();
            sections.put(section, lines);
        }
        lines.append(text);
    }

    public synchronized CrashReport build(final Context context) {
        final StringBuilder text = new StringBuilder();
        text.append("package: ").append(context.getPackageName()).append('\n');
        text.append("source: ").append(dir == null ? "" : dir.getName()).append('\n');
        if (extras != null) {
            for (final Map.Entry<String, String> extra : extras.entrySet()) {
                text.append(extra.getKey()).append(": ").append(extra.getValue()).append('\n');
            }
        }
        for (final Map.Entry<String, StringBuilder> section : sections.entrySet()) {
            text.append('[').append(section.getKey()).append("]\n").append(section.getValue());
            if (text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
        }
        return new CrashReport(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
