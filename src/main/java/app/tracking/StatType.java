package app.tracking;

/**
 * Latency stats the SDK keeps in its settings and adds to each displayed ad's stats.
 */
public enum StatType {
    D_LATENCY,
    R_LATENCY
}
