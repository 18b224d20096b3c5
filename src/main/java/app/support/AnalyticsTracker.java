package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static FirebaseAnalytics firebaseAnalytics;
    private static boolean isEnabled;
    private static String deviceKey;

    private AnalyticsTracker() {
    }

    public final void init(Context context, String deviceKey) {
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics = instance;
        isEnabled = com.google.android.gms.common.a_2.n().g(context) == 0;
        this.deviceKey = deviceKey;
    }

    public final void logEvent(String action, String label) {
        Bundle params = new Bundle();
        params.putString("deviceKey", deviceKey);
        if (isEnabled) {
            tg.a_2.a("Send event " + label + " to Firebase");
            String eventName = ye.k_2.t(ye.k_2.t(label, " - ", "_", false, 4, null), ".", "_", false, 4, null);
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            firebaseAnalytics.logEvent(ye.k_2.t(eventName, " ", "_", false, 4, null), params);
        }
    }

    public final void logScreenView(Activity activity, String label, String name) {
        if (isEnabled) {
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            firebaseAnalytics.setCurrentScreen(activity, label, null);
        }
        if (label != null) {
            INSTANCE.logEvent("PageView", label);
        }
    }

}
