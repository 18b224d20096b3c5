package app.di;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Log tree which sends every message to Crashlytics, prints warnings and errors to logcat
 * and records throwables in Crashlytics.
 */
public final class CrashlyticsLogTree extends tg.a_2.b_2 {

    @Override
    protected void k(int priority, String tag, String message, Throwable errorThrowable) {
        FirebaseCrashlytics.getInstance().c(message);

        switch (priority) {
            case Log.WARN:
                Log.w(tag, message, errorThrowable);
                break;
            case Log.ERROR:
                Log.e(tag, message, errorThrowable);
                break;
        }

        if (errorThrowable != null) {
            FirebaseCrashlytics.getInstance().recordException(errorThrowable);
        }
    }
}
