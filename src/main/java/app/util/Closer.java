package app.util;

import java.io.Closeable;

/**
 * 关闭资源并忽略异常。
 */
public class Closer {

    /**
     * Null is accepted and skipped; any exception from close, runtime ones included, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }
}
