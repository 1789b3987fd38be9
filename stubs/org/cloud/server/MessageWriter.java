// Part of the stand-in for the SDK's cloud servers (see CloudServerStub): writes the cloud message
// format that app.message.MessageReader reads. Tests build their messages with it too.
package org.cloud.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class MessageWriter {

    /** "CLDM", as app.message.MessageReader.MAGIC. */
    public static final int MAGIC = 0x434C444D;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /** The magic, then the version byte. */
    public MessageWriter header(int version) {
        return writeInt(MAGIC).writeByte(version);
    }

    public MessageWriter writeByte(int value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public MessageWriter writeShort(int value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public MessageWriter writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public MessageWriter writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Byte length (-1 for null), then the UTF-8 bytes. */
    public MessageWriter writeString(String value) {
        if (value == null) {
            return writeInt(-1);
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeInt(utf8.length);
        bytes.write(utf8, 0, utf8.length);
        return this;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
