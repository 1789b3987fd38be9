/*
 * Collects everything written into one in-memory StringBuilder, whose text toString returns. close
 * and flush have no effect, so writing still works after close.
 */
package app.io;

import java.io.Serializable;
import java.io.Writer;

/** {@link Writer} implementation that outputs to a {@link StringBuilder}. */
public class StringBuilderWriter extends Writer implements Serializable {
    private static final long serialVersionUID = -146927496096066153L;
    private final StringBuilder builder;

    public StringBuilderWriter() {
        builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        builder = new StringBuilder(capacity);
    }

    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        // A null sequence appends the text null here, unlike write(String), which ignores null.
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        // start and end are positions in value, with end exclusive, as in StringBuilder.append.
        builder.append(value, start, end);
        return this;
    }

    /** Does nothing; the written content stays available through {@link #toString()}. */
    @Override
    public void close() {
    }

    @Override
    public void flush() {
        // empty implementation
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void write(String value) {
        // A null string is skipped instead of appending the text null.
        if (value != null) {
            builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int length) {
        // A null array is skipped. offset and length go to StringBuilder.append unchecked, so bad
        // bounds throw from there.
        if (value != null) {
            builder.append(value, offset, length);
        }
    }

}
