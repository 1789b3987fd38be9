package app.hooks;

/** Holds the source of the active experiments' name, which analytics adds to each event. */
public final class ExperimentHooks {

    public interface NameSource {
        String getName();
    }

    private static volatile NameSource nameSource;

    private ExperimentHooks() {
    }

    public static void setNameSource(NameSource source) {
        nameSource = source;
    }

    /** The source set by setNameSource, or null until one is set. */
    public static NameSource getNameSource() {
        return nameSource;
    }
}
