package app.message;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the cloud part's binary message, big-endian, in the order its reader asks for the fields.
 * Header: the magic {@link #MAGIC} (4 bytes), then the version (1 byte). Strings are an int byte
 * length (-1 for null) followed by UTF-8 bytes. The records follow the count read by
 * {@link #recordCount()}, and each is read whole by {@link #record(int)}, in order.
 */
public final class MessageReader {

    /** "CLDM". */
    public static final int MAGIC = 0x434C444D;

    private final ByteBuffer buffer;
    private int version = -1;
    private int recordCount = -1;
    private int nextRecord;

    private MessageReader(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public static MessageReader read(ByteBuffer data) {
        return new MessageReader(data);
    }

    public void readHeader() throws IOException {
        if (readInt() != MAGIC) {
            throw new IOException("not a cloud message");
        }
        version = readByte();
    }

    /** The version read by readHeader(), -1 before it. */
    public int version() {
        return version;
    }

    public byte readByte() throws IOException {
        try {
            return buffer.get();
        } catch (BufferUnderflowException e) {
            throw new IOException("message too short", e);
        }
    }

    public short readShort() throws IOException {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException e) {
            throw new IOException("message too short", e);
        }
    }

    public int readInt() throws IOException {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new IOException("message too short", e);
        }
    }

    public long readLong() throws IOException {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException e) {
            throw new IOException("message too short", e);
        }
    }

    public String readString() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        if (length > buffer.remaining()) {
            throw new IOException("message too short");
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads the record count on the first call; later calls return the same count. */
    public int recordCount() throws IOException {
        if (recordCount < 0) {
            recordCount = readInt();
            if (recordCount < 0) {
                throw new IOException("bad record count");
            }
        }
        return recordCount;
    }

    /**
     * Reads record i whole: name, version (int), publish time (long), attribute count (int), then
     * each attribute's type (byte), key and value. Records are read in order, from 0.
     */
    public MessageRecord record(int i) throws IOException {
        if (i != nextRecord || i >= recordCount()) {
            throw new IllegalStateException("record " + i + " read out of order");
        }
        nextRecord++;
        String name = readString();
        int recordVersion = readInt();
        long publishTime = readLong();
        int count = readInt();
        if (count < 0) {
            throw new IOException("bad attribute count");
        }
        ArrayList<MessageAttribute> attributes = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            byte type = readByte();
            String key = readString();
            String value = readString();
            attributes.add(new MessageAttribute(type, key, value));
        }
        return new MessageRecord(name, recordVersion, publishTime, attributes);
    }
}
