/*
 * Abstract hook whose subclasses receive a non-null Activity through attach.
 */
package app.auth.credential;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public abstract class ActivityHandler
{
    public abstract void attach(@RecentlyNonNull Activity activity);
}
