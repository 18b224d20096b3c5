package app.resources;

/**
 * A single resource identifier.
 */
public final class SingleIds {
    public static final int singleId = 2131820546;
}
