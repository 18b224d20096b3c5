package app.support;

public interface PageLifecycleListener {
    void onPause2();

    void onResume();

    void onVisibilityChanged(boolean isVisible);
}
