/*
 * Builds the Koin module once, in the static initializer, by applying ModuleConfig to it, and
 * hands that same module out through getModule.
 */
package app.di2;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleKt;

public final class FeatureModule {
    private static final Module module;

    public static final FeatureModule INSTANCE = new FeatureModule();

    static {
        module = ModuleKt.module(false, false, ModuleConfig.INSTANCE);
    }

    private FeatureModule() {
    }

    public final Module getModule() {
        return module;
    }
}
