/*
 * Runs one setup chain on y1.a_2 with the application context and the given key, then passes the
 * Application itself.
 */
package app.support;

import android.app.Application;

public final class SdkInitializer {
    public static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public final void init(Application app, String apikey) {
        y1.a_2.a().w(app.getApplicationContext(), apikey).q(app);
    }

}
