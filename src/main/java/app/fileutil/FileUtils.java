package app.fileutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small file helpers for the crash files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The name without its last extension: "crash_12345.zip" gives "crash_12345", a name without
     * a dot is kept whole.
     */
    public static String getBaseName(final String name) {
        if (name == null) {
            return null;
        }
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing file is no error; one that
     * stays throws.
     */
    public static void deleteRecursively(final File file) throws IOException {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /**
     * Writes the bytes to the file, replacing what it held.
     */
    public static void writeBytes(final byte[] data, final File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readText(final File file) {
        try (InputStream in = new FileInputStream(file)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            return null;
        }
    }
}
