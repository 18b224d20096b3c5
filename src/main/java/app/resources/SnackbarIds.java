package app.resources;

/**
 * The ids of the text and action views inside Material's Snackbar layout.
 */
public final class SnackbarIds {
    public static final int snackbarText = com.google.android.material.R.id.snackbar_text;

    public static final int snackbarAction = com.google.android.material.R.id.snackbar_action;
}
