/*
 * Activity result contract that requests several runtime permissions and returns a map from each
 * permission name to whether it was granted. getSynchronousResult answers without launching
 * anything when nothing was requested or when every permission is already held. Otherwise
 * createIntent builds the request intent carrying the names, and parseResult pairs the returned
 * names with their grant codes.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestPermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * The action and extra keys must match the ones used by the component that handles the
     * permission request.
     */
    static Intent createIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return createIntent(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(
            Context context,
            String[] input
    ) {
        if (input == null || input.length == 0) {
            // An empty request finishes at once with an empty map, and no intent is launched.
            return new ActivityResultContract.SynchronousResult<>(Collections.<String, Boolean>emptyMap());
        }
        Map<String, Boolean> result = new ArrayMap<>();
        boolean allGranted = true;
        int idx = 0;
        int size = input.length;
        while (idx < size) {
            String permission = input[idx];
            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted);
            if (!granted) {
                allGranted = false;
            }
            idx++;
        }
        // A null result makes the caller launch the intent. If even one permission is missing, the
        // full array is requested again, including permissions that are already granted.
        return !allGranted ? null : new ActivityResultContract.SynchronousResult<>(result);
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or failed result, or one missing its data, gives an empty map rather than a
        // map of false values.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        int i = 0;
        int size = permissions.length;
        while (i < size) {
            // Names and codes are paired by index. The loop runs over permissions.length, so
            // grantResults must be at least that long.
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            i++;
        }
        return result;
    }
}
