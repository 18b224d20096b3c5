package app.di;

import android.app.Application;

public class ExplorersApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        tg.a_2.d(new CrashlyticsLogTree());
        try {
            yb.Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
        } catch (Exception e) {
            tg.a_2.b(e);
        }
        f.d_2.A(true);
    }
}
