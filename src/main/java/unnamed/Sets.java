/*
 * Copies an array into a LinkedHashSet that keeps first-seen order and drops repeats, so {b, a, b}
 * gives [b, a].
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds sets that keep their elements in the given order.
 */
public final class Sets {
    private Sets() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
