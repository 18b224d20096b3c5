/*
 * Exposes close and showApiKey to JavaScript in a WebView and forwards each call to a
 * WebViewActivity that is held only through a weak reference.
 */
package com.talberex.common.views;

import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

public final class WebViewBridge {
    private final WeakReference<WebViewActivity> activityRef;

    public WebViewBridge(WebViewActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @JavascriptInterface
    public final void close() {
        WebViewActivity activity = activityRef.get();
        if (activity != null) {
            activity.finishWithOk();
        }
        // After the first close the reference is empty, so any later call from the page does
        // nothing.
        activityRef.clear();
    }

    @JavascriptInterface
    public final void showApiKey(String token) {
        WebViewActivity activity = activityRef.get();
        if (activity != null) {
            // The token is passed on unchanged; if the activity has already been collected, it is
            // dropped.
            activity.passToken(token);
        }
    }
}
