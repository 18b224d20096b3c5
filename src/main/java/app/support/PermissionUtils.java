/*
 * Helpers for runtime permissions and for finding a file path from a content URI. They are written
 * as static methods whose first parameter is the receiving Activity. The check methods return true
 * only when the permission is already granted. Otherwise they start the system request with the
 * given code and return false, and the caller learns the outcome later through the activity's
 * permission result callback.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    public static final boolean checkCameraPermission(Activity $this$checkCameraPermission, int permissionRequestCode) {
        // 0 is PERMISSION_GRANTED. A false return means a request was started, not that the user
        // refused it.
        if (ContextCompat.checkSelfPermission($this$checkCameraPermission, "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions($this$checkCameraPermission, new String[]{"android.permission.CAMERA"}, permissionRequestCode);
            return false;
        }
        return true;
    }

    public static final boolean checkWritePermission(Activity $this$checkWritePermission, int permissionRequestCode) {
        // The check uses the application context. The grant belongs to the app as a whole, so the
        // result matches the activity's.
        if (ContextCompat.checkSelfPermission($this$checkWritePermission.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions($this$checkWritePermission, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
            return false;
        }
        return true;
    }

    public static boolean checkWritePermission$default(Activity activity, int permissionRequestCode, int mask, Object obj) {
        // 42 is the request code used when none is given
        if ((mask & 1) != 0) {
            permissionRequestCode = 42;
        }
        return checkWritePermission(activity, permissionRequestCode);
    }

    /**
     * Reads the "_data" column of the first row the content resolver returns for contentUri. A
     * null cursor gives null. Any throwable also gives null: a missing column, or an empty result
     * that makes getString fail. The finally block closes the cursor on every path.
     */
    public static final String getRealPathFromUri(Activity $this$getRealPathFromUri, Context context, Uri contentUri) {
        Integer columnIndex = null;
        Cursor cursor = null;
        try {
            String[] proj = {"_data"};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                columnIndex = Integer.valueOf(cursor.getColumnIndexOrThrow("_data"));
            }
            Integer num = null;
            if (cursor != null) {
                cursor.moveToFirst();
            }
            String result = null;
            if (cursor != null) {
                if (columnIndex != null) {
                    num = Integer.valueOf(columnIndex.intValue());
                }
                result = cursor.getString(num != null ? num.intValue() : 0);
            }
            return result;
        } catch (Throwable throwable) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
