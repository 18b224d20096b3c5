/*
 * Two layout resource ids, held as compile-time int constants.
 */
package app.resources;

/**
 * Layout resource identifiers.
 */
public final class LayoutIds {
    public static final int firstLayout = 2131492866;

    public static final int secondLayout = 2131492914;
}
