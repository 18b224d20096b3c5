package app.di;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Log tree which sends every message to Crashlytics, prints warnings and errors to logcat
 * and records throwables in Crashlytics.
 */
public final class CrashlyticsLogTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable errorThrowable) {
        FirebaseCrashlytics.getInstance().log(message);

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
