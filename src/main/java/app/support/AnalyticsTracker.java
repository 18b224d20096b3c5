/*
 * Sends analytics events and screen views to Firebase Analytics through static calls, and adds the
 * stored device key to every event. init must run first. It stores the Firebase instance, records
 * whether Google Play services reported success, and saves the key. While that flag is false,
 * logEvent and logScreenView send nothing to Firebase. A screen view with a non-null label also
 * logs an event named after that label.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static FirebaseAnalytics firebaseAnalytics;
    private static boolean isEnabled;
    private static String deviceKey;

    private AnalyticsTracker() {
    }

    public static void init(Context context, String deviceKey) {
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics = instance;
        // 0 is the success result of the Play services availability check, so any other status
        // turns Firebase sending off.
        isEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
        AnalyticsTracker.deviceKey = deviceKey;
    }

    public static void logEvent(String action, String label) {
        Bundle params = new Bundle();
        params.putString("deviceKey", deviceKey);
        if (isEnabled) {
            Timber.d("Send event " + label + " to Firebase");
            // The replacement order matters: " - " must become "_" before spaces are replaced, so
            // "Photo - Detail.tab" gives "Photo_Detail_tab" and not "Photo_-_Detail_tab".
            String eventName = label.replace(" - ", "_").replace(".", "_");
            FirebaseAnalytics firebaseAnalytics = AnalyticsTracker.firebaseAnalytics;
            firebaseAnalytics.logEvent(eventName.replace(" ", "_"), params);
        }
    }

    public static void logScreenView(Activity activity, String label, String name) {
        if (isEnabled) {
            FirebaseAnalytics firebaseAnalytics = AnalyticsTracker.firebaseAnalytics;
            firebaseAnalytics.setCurrentScreen(activity, label, null);
        }
        if (label != null) {
            // logEvent builds the event name from the label, so a screen labelled "Home" also
            // sends an event named "Home".
            INSTANCE.logEvent("PageView", label);
        }
    }

}
