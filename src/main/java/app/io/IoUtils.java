/*
 * readString copies a stream into memory in 4096-byte chunks and decodes it, and closeQuietly
 * closes any Closeable, ignoring null and IOException.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    private IoUtils() {
    }

    /** Reads the stream to its end and decodes it with the named charset. */
    public static String readString(InputStream in, String charset) throws IOException {
        FastByteArrayOutputStream out = new FastByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // An unknown charset name throws UnsupportedEncodingException, an IOException, and the
        // stream is not closed here.
        return new String(out.toByteArray(), charset);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
