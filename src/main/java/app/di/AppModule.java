package app.di;

public final class AppModule {

    public static final AppModule INSTANCE = new AppModule();

    private static final ig.a_2 module = og.a_2.b(false, false, ModuleDefinition.INSTANCE, 3, null);

    private AppModule() {

    }

    public final ig.a_2 getModule() {
        return module;
    }
}
