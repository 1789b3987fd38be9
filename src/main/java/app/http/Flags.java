package app.http;

/**
 * bit flag set
 */
public class Flags {

    /**
     * empty(0)
     */
    public static final Flags EMPTY = defaultFlags();

    private long bits;

    private Flags(long bits) {
        this.bits = bits;
    }

    public static Flags empty() {
        return new Flags(0L);
    }

    public static Flags defaultFlags() {
        return empty();
    }

    /**
     * adds a flag
     */
    public Flags with(int flag) {
        // Changes this instance and returns it. A negative int flag sign-extends and also sets the
        // upper 32 bits.
        bits |= (long) flag;
        return this;
    }

    /**
     * checks whether all flags are in the collection
     */
    public boolean has(int flag) {
        // has(0) is always true.
        return (bits & flag) == flag;
    }
}
