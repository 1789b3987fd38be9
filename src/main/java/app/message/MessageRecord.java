/*
 * Only code in app.message can build one, because the constructor is package-private. The
 * attribute list is stored as passed, and attribute(j) reads it by index.
 */
package app.message;

import java.util.List;

/** One module of a cloud message: its name, version, publish time and attributes. */
public final class MessageRecord {
    private final String name;
    private final int version;
    private final long publishTime;
    private final List<MessageAttribute> attributes;

    MessageRecord(String name, int version, long publishTime, List<MessageAttribute> attributes) {
        this.name = name;
        this.version = version;
        this.publishTime = publishTime;
        this.attributes = attributes;
    }

    public String name() {
        return name;
    }

    public int version() {
        return version;
    }

    public long publishTime() {
        return publishTime;
    }

    public int attributeCount() {
        return attributes.size();
    }

    /**
     * j must run from 0 to attributeCount() - 1; other values make the list throw
     * IndexOutOfBoundsException.
     */
    public MessageAttribute attribute(int j) {
        return attributes.get(j);
    }
}
