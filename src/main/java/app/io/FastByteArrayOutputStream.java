/*
 * Collects written bytes in a list of chunks that only grows, so data already written is not
 * copied again until toByteArray joins the chunks into one array. write calls needNewBuffer when
 * the current chunk is full. size counts the bytes written and position the capacity of the
 * earlier chunks, so size minus position is the write offset inside the current chunk. The write
 * methods and toByteArray synchronize on the stream.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** {@link OutputStream} implementation that uses a dynamic byte[] buffer. The buffer is held in a series of chunks to avoid resizing. */
public class FastByteArrayOutputStream extends OutputStream {
    private final static byte[] EMPTY_BUFFER = new byte[0];
    private final static int DEFAULT_SIZE = 1024;

    /**
     * Every chunk allocated so far, in write order.
     */
    private final List<byte[]> buffers = new ArrayList<>();
    private int index;
    private byte[] buffer;
    /**
     * Total bytes written across all chunks.
     */
    private int size;
    /**
     * Combined length of the chunks before the current one, for example 1024 once a first
     * 1024-byte chunk has filled and a second was added.
     */
    private int position;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean reuseBuffers = true;

    /** Default constructor. */
    public FastByteArrayOutputStream() {
        this(DEFAULT_SIZE);
    }

    /** Constructor.
     * @param size Initial size to allocate.
     */
    public FastByteArrayOutputStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        synchronized (this) {
            needNewBuffer(size);
        }

    }

    /** Ensures that we have a large enough buffer for the given size. */
    private void needNewBuffer(int newSize) {
        if (index < buffers.size() - 1) {
            // Recycling old buffer
            position += buffer.length;
            index++;
            buffer = buffers.get(index);
        } else {
            // Creating new buffer
            int newBufferSize;
            if (buffer == null) {
                newBufferSize = newSize;
                position = 0;
            } else {
                // A new chunk doubles the previous one unless the requested size needs more. With
                // a full 1024-byte first chunk and newSize 1025, the new chunk is max(2048, 1025 -
                // 0) = 2048 bytes, and position becomes 1024.
                newBufferSize = Math.max(buffer.length << 1, newSize - position);
                position += buffer.length;
            }
            index++;
            buffer = new byte[newBufferSize];
            buffers.add(buffer);
        }
    }

    public synchronized byte[] toByteArray() {
        int remaining = size;
        // Writing nothing returns the shared empty array rather than a new one.
        if (remaining == 0) {
            return EMPTY_BUFFER;
        }
        byte[] newBuffer = new byte[size];
        int offset = 0;
        for (byte[] buf : buffers) {
            // Every chunk but the last is full, so copying min(length, remaining) from each
            // rebuilds the bytes in order. For example, 1500 bytes over chunks of 1024 and 2048
            // copies 1024 bytes, then 476.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newBuffer, offset, c);
            offset += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newBuffer;
    }

    @Override
    public void close() throws IOException {
        // nothing to do
    }

    @Override
    @Deprecated
    public String toString() {
        return new String(toByteArray(), Charset.defaultCharset());
    }

    // -------------------------------------------------------- OutputStream Methods

    @Override
    public synchronized void write(int datum) {
        int offset = size - position;
        // The offset reaching the chunk's length means the chunk is full; the byte then goes to
        // offset 0 of the new chunk.
        if (offset == buffer.length) {
            needNewBuffer(size + 1);
            offset = 0;
        }
        buffer[offset] = (byte) datum;
        size++;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        // The check for a sum below zero catches int overflow of offset plus length.
        if ((offset < 0) || (offset > data.length) || (length < 0) || ((offset + length) > data.length) || ((offset + length) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }
        synchronized (this) {
            int newSize = size + length;
            int remaining = length;
            int inBufferPos = size - position;
            while (remaining > 0) {
                int part = Math.min(remaining, buffer.length - inBufferPos);
                // The source index offset + length - remaining moves forward by each copied part,
                // so a write that spans chunks continues exactly where the previous part stopped.
                System.arraycopy(data, offset + length - remaining, buffer, inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    needNewBuffer(newSize);
                    inBufferPos = 0;
                }
            }
            size = newSize;
        }
    }

}
