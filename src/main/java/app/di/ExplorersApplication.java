/*
 * Application entry point: it plants a Timber tree, then starts Koin with the app and feature
 * modules. After that it sets up analytics, Mapbox and vector drawable support.
 */
package app.di;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import app.di2.FeatureModule;
import app.support.AnalyticsTracker;

import com.mapbox.mapboxsdk.Mapbox;

import config.ConfigStore;

import kotlin.Unit;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class ExplorersApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new CrashlyticsLogTree());
        // Koin must start before the KoinJavaComponent lookup below, which needs a running
        // container to resolve ConfigStore.
        ContextFunctionsKt.startKoin(new GlobalContext(), koinApplication -> {
            KoinExtKt.androidContext(koinApplication, this);
            koinApplication.modules(AppModule.INSTANCE.getModule(), FeatureModule.INSTANCE.getModule());
            return Unit.INSTANCE;
        });
        // This lookup builds the ConfigStore singleton and hands its device key to analytics.
        AnalyticsTracker.init(this, KoinJavaComponent.get(ConfigStore.class).getDeviceKey());
        // If Mapbox setup fails, the error is logged through Timber and app start continues.
        try {
            Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
        } catch (Exception e) {
            Timber.e(e);
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
