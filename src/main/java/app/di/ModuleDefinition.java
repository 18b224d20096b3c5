/*
 * Koin module body that registers the app's definitions on the module's root scope. Each block
 * pairs one factory object with the type it builds, wraps the pair in a BeanDefinition and saves
 * it. Nothing is created here: a factory runs when its type is first requested (Single) or on
 * every request (Factory). Because resolution is lazy, registration order need not follow the
 * dependency graph, so ApiClient is saved before the ConfigStore and AvatarSettings it needs.
 * AppModule passes INSTANCE to Koin's module builder, which calls invoke with the new Module.
 */
package app.di;

import org.koin.core.scope.ScopeDefinition;
import org.koin.core.module.Module;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;
import org.koin.core.definition.Callbacks;

import app.api.ApiClient;
import app.api.ConfigurationRepository;
import app.api.DocumentRepository;
import app.api.ProductRepository;
import app.api.SearchRepository;
import app.api.UploadRepository;
import app.api.UserRepository;

import app.billing.BillingRepository;
import app.billing.PurchaseViewModel;

import com.talberex.common.network.CommentsRepository;
import com.talberex.common.network.DiagnosticRepository;

import kotlin.Unit;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Options;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import update.UpdateChecker;

import storage.AvatarSettings;
import config.ConfigStore;

/**
 * Raw Function1 with arity 1. Koin calls it through invoke, which casts the argument to Module.
 */
final class ModuleDefinition extends Lambda implements Function1 {
    public static final ModuleDefinition INSTANCE = new ModuleDefinition();

    ModuleDefinition() {
        super(1);
    }

    /**
     * Every block repeats one pattern. It takes the factory, makes options, fetches the root
     * scope, builds a BeanDefinition with no qualifier, no secondary types and empty properties
     * and callbacks, then saves it. To add a type, copy a block and change the class, factory and
     * Kind. The false passed to save means the call does not force an override of an existing
     * definition for the same class.
     */
    public final void defineModules(Module module) {
        // Kotlin receiver check; a null module stops here with an exception.
        Intrinsics.checkNotNullParameter(module, "$receiver");
        DatabaseFactory databaseFactory = DatabaseFactory.INSTANCE;
        // The first false keeps the definition from being created at start; the second means it
        // does not override another definition.
        Options options = module.makeOptions(false, false);
        Definitions definitions = Definitions.INSTANCE;
        ScopeDefinition scopeRegistry = module.getRootScope();
        // The null argument is the qualifier, so lookups with no qualifier, as every factory here
        // makes, match this entry.
        final BeanDefinition<ApiClient> beanDefinition =
                new BeanDefinition<>(scopeRegistry, Reflection.getOrCreateKotlinClass(ApiClient.class), null, databaseFactory, Kind.Single, CollectionsKt.emptyList(), options, new Properties(), new Callbacks<>());
        scopeRegistry.save(beanDefinition, false);

        ExplorerDaoFactory explorerDaoFactory = ExplorerDaoFactory.INSTANCE;
        Options options1 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry1 = module.getRootScope();
        // Like most entries below, SearchRepository is a Single: the first scope.get builds it and
        // later calls return the same object.
        final BeanDefinition<SearchRepository> beanDefinition1 = new BeanDefinition<>(scopeRegistry1, Reflection.getOrCreateKotlinClass(SearchRepository.class), null, explorerDaoFactory, Kind.Single, CollectionsKt.emptyList(), options1, new Properties(), new Callbacks<>());
        scopeRegistry1.save(beanDefinition1, false);

        TrackDaoFactory trackDaoFactory = TrackDaoFactory.INSTANCE;
        Options options2 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry2 = module.getRootScope();
        // UserRepository depends on both ApiClient and ConfigStore, which are resolved when it is
        // first built.
        final BeanDefinition<UserRepository> beanDefinition2 = new BeanDefinition<>(scopeRegistry2, Reflection.getOrCreateKotlinClass(UserRepository.class), null, trackDaoFactory, Kind.Single, CollectionsKt.emptyList(), options2, new Properties(), new Callbacks<>());
        scopeRegistry2.save(beanDefinition2, false);

        CacheDaoFactory cacheDaoFactory = CacheDaoFactory.INSTANCE;
        Options options3 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry3 = module.getRootScope();
        final BeanDefinition<DocumentRepository> beanDefinition3 = new BeanDefinition<>(scopeRegistry3, Reflection.getOrCreateKotlinClass(DocumentRepository.class), null, cacheDaoFactory, Kind.Single, CollectionsKt.emptyList(), options3, new Properties(), new Callbacks<>());
        scopeRegistry3.save(beanDefinition3, false);

        CommentsRepositoryFactory commentsRepositoryFactory = CommentsRepositoryFactory.INSTANCE;
        Options options4 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry4 = module.getRootScope();
        final BeanDefinition<CommentsRepository> beanDefinition4 = new BeanDefinition<>(scopeRegistry4, Reflection.getOrCreateKotlinClass(CommentsRepository.class), null, commentsRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), options4, new Properties(), new Callbacks<>());
        scopeRegistry4.save(beanDefinition4, false);

        AccountDaoFactory accountDaoFactory = AccountDaoFactory.INSTANCE;
        Options options5 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry5 = module.getRootScope();
        // UploadRepository and UpdateChecker both depend on ConfigurationRepository, so they share
        // this one instance.
        final BeanDefinition<ConfigurationRepository> beanDefinition5 = new BeanDefinition<>(scopeRegistry5, Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), null, accountDaoFactory, Kind.Single, CollectionsKt.emptyList(), options5, new Properties(), new Callbacks<>());
        scopeRegistry5.save(beanDefinition5, false);

        MediaDaoFactory mediaDaoFactory = MediaDaoFactory.INSTANCE;
        Options options6 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry6 = module.getRootScope();
        final BeanDefinition<UploadRepository> beanDefinition6 = new BeanDefinition<>(scopeRegistry6, Reflection.getOrCreateKotlinClass(UploadRepository.class), null, mediaDaoFactory, Kind.Single, CollectionsKt.emptyList(), options6, new Properties(), new Callbacks<>());
        scopeRegistry6.save(beanDefinition6, false);

        ConfigDaoFactory configDaoFactory = ConfigDaoFactory.INSTANCE;
        Options options7 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry7 = module.getRootScope();
        final BeanDefinition<ProductRepository> beanDefinition7 = new BeanDefinition<>(scopeRegistry7, Reflection.getOrCreateKotlinClass(ProductRepository.class), null, configDaoFactory, Kind.Single, CollectionsKt.emptyList(), options7, new Properties(), new Callbacks<>());
        scopeRegistry7.save(beanDefinition7, false);

        DiagnosticRepositoryFactory diagnosticRepositoryFactory = DiagnosticRepositoryFactory.INSTANCE;
        Options options8 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry8 = module.getRootScope();
        final BeanDefinition<DiagnosticRepository> beanDefinition8 = new BeanDefinition<>(scopeRegistry8, Reflection.getOrCreateKotlinClass(DiagnosticRepository.class), null, diagnosticRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), options8, new Properties(), new Callbacks<>());
        scopeRegistry8.save(beanDefinition8, false);

        SessionStoreFactory sessionStoreFactory = SessionStoreFactory.INSTANCE;
        Options options9 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry9 = module.getRootScope();
        // ExplorersApplication resolves ConfigStore during onCreate, so this singleton is built at
        // app start.
        final BeanDefinition<ConfigStore> beanDefinition9 = new BeanDefinition<>(scopeRegistry9, Reflection.getOrCreateKotlinClass(ConfigStore.class), null, sessionStoreFactory, Kind.Single, CollectionsKt.emptyList(), options9, new Properties(), new Callbacks<>());
        scopeRegistry9.save(beanDefinition9, false);

        PreferenceStoreFactory preferenceStoreFactory = PreferenceStoreFactory.INSTANCE;
        Options options10 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry10 = module.getRootScope();
        // AvatarSettings needs only the context; ApiClient receives this instance.
        final BeanDefinition<AvatarSettings> beanDefinition10 = new BeanDefinition<>(scopeRegistry10, Reflection.getOrCreateKotlinClass(AvatarSettings.class), null, preferenceStoreFactory, Kind.Single, CollectionsKt.emptyList(), options10, new Properties(), new Callbacks<>());
        scopeRegistry10.save(beanDefinition10, false);

        ApiServiceFactory apiServiceFactory = ApiServiceFactory.INSTANCE;
        Options options11 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry11 = module.getRootScope();
        // The first UpdateChecker request resolves ConfigurationRepository, which resolves
        // ApiClient, which resolves ConfigStore and AvatarSettings. Each object in that chain is
        // built once.
        final BeanDefinition<UpdateChecker> beanDefinition11 = new BeanDefinition<>(scopeRegistry11, Reflection.getOrCreateKotlinClass(UpdateChecker.class), null, apiServiceFactory, Kind.Single, CollectionsKt.emptyList(), options11, new Properties(), new Callbacks<>());
        scopeRegistry11.save(beanDefinition11, false);

        RepositoryFactory repositoryFactory = RepositoryFactory.INSTANCE;
        Options options12 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry12 = module.getRootScope();
        // Kind.Factory gives a new PurchaseViewModel on each request. Example: the first request
        // builds a new BillingRepository. It also builds the singletons UserRepository,
        // ProductRepository, ConfigStore and ApiClient if needed. A second request builds only a
        // new view model and a new BillingRepository.
        final BeanDefinition<PurchaseViewModel> beanDefinition12 = new BeanDefinition<>(scopeRegistry12, Reflection.getOrCreateKotlinClass(PurchaseViewModel.class), null, repositoryFactory, Kind.Factory, CollectionsKt.emptyList(), options12, new Properties(), new Callbacks<>());
        scopeRegistry12.save(beanDefinition12, false);
        // Marks the definition as a ViewModel for Koin's viewModel resolution. It is applied to
        // the same object that was just saved.
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition12);

        LocalRepositoryFactory localRepositoryFactory = LocalRepositoryFactory.INSTANCE;
        Options options13 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry13 = module.getRootScope();
        // Factory rather than Single, so each PurchaseViewModel gets its own BillingRepository
        // while sharing ProductRepository.
        final BeanDefinition<BillingRepository> beanDefinition13 = new BeanDefinition<>(scopeRegistry13, Reflection.getOrCreateKotlinClass(BillingRepository.class), null, localRepositoryFactory, Kind.Factory, CollectionsKt.emptyList(), options13, new Properties(), new Callbacks<>());
        scopeRegistry13.save(beanDefinition13, false);

        UploadDispatcherFactory uploadDispatcherFactory = UploadDispatcherFactory.INSTANCE;
        Options options14 = module.makeOptions(false, false);
        ScopeDefinition scopeRegistry14 = module.getRootScope();
        // app.camera.DocumentRepository is a different class from the app.api DocumentRepository
        // saved above, so the two entries have separate keys.
        final BeanDefinition<app.camera.DocumentRepository> beanDefinition14 = new BeanDefinition<>(scopeRegistry14, Reflection.getOrCreateKotlinClass(app.camera.DocumentRepository.class), null, uploadDispatcherFactory, Kind.Single, CollectionsKt.emptyList(), options14, new Properties(), new Callbacks<>());
        scopeRegistry14.save(beanDefinition14, false);
    }

    @Override
    public Object invoke(Object module) {
        // The cast expects a Module; any other argument throws ClassCastException.
        this.defineModules((Module) module);
        // Returns Unit because the Kotlin function type expects a Unit result.
        return Unit.INSTANCE;
    }
}
