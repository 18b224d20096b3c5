// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-login), which is not served here.
// Only the members the app calls. No Facebook activity ever runs, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
