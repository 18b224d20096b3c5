/*
 * One shared listener for tag views that logs a tag tap to analytics, whichever tag was tapped.
 */
package app.document.lists;

import android.view.View;

import app.support.AnalyticsTracker;

final class TagClickListener implements View.OnClickListener {
    public static final TagClickListener INSTANCE = new TagClickListener();

    TagClickListener() {
    }

    @Override
    public final void onClick(View it) {
        AnalyticsTracker.INSTANCE.logEvent("Clicked", "Document - Tap on Tag");
    }
}
