/*
 * Four drawable resource ids held as compile-time int constants, which Java copies into each class
 * that reads them.
 */
package app.resources;

/**
 * Drawable resource identifiers.
 */
public final class DrawableIds {
    public static final int firstDrawable = 2130837505;

    public static final int secondDrawable = 2130837506;

    public static final int thirdDrawable = 2130837549;

    public static final int fourthDrawable = 2130837550;
}
