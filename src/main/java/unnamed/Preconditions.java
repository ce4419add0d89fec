/*
 * Throws NullPointerException naming the parameter when a required argument is null; the handlers
 * call it before using their inputs.
 */
package unnamed;

/**
 * Guards against null parameters.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
