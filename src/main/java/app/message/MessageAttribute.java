package app.message;

/** One attribute of a module: type (0 save, 1 delete, -1 key list), key and value. */
public final class MessageAttribute {
    private final int type;
    private final String key;
    private final String value;

    MessageAttribute(int type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public int type() {
        return type;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
