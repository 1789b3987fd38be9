/*
 * Gives callers the JDK's shared empty, read-only set under a generic type.
 */
package app.collections;

import java.util.Collections;
import java.util.Set;

public final class Sets {
    private Sets() {
    }

    /** The empty, read-only set. */
    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }
}
