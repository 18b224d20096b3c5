package app.di2;

public final class FeatureModule {
    private static final ig.a_2 module;

    public static final FeatureModule INSTANCE = new FeatureModule();

    static {
        module = og.a_2.b(false, false, ModuleConfig.INSTANCE, 3, null);
    }

    private FeatureModule() {
    }

    public final ig.a_2 getModule() {
        return module;
    }
}
