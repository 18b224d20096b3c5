package app.document.lists;

/**
 * Host callback with one method for each value type: float, int and string.
 */
public interface ActivityHost {
    void onFloatValue(float value);

    void onIntValue(int value);

    void onStringValue(String value);
}
