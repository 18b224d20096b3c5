/*
 * Callbacks a page receives when it plays, resumes or changes visibility.
 */
package app.support;

public interface PageLifecycleListener {
    void onPlay();

    void onResume();

    void onVisibilityChanged(boolean hide);
}
