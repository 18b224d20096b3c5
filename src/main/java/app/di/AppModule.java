/*
 * Holds the app's Koin module, built once when the class loads from the registrations in
 * ModuleDefinition.
 */
package app.di;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleKt;

public final class AppModule {

    public static final AppModule INSTANCE = new AppModule();

    /**
     * Both false flags mean the definitions are not created at start and do not override others.
     */
    private static final Module module = ModuleKt.module(false, false, ModuleDefinition.INSTANCE);

    private AppModule() {

    }

    public final Module getModule() {
        return module;
    }
}
