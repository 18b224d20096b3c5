package app.di;

import app.api.ApiClient;
import app.api.ConfigurationRepository;
import app.api.DocumentRepository;
import app.api.ProductRepository;
import app.api.SearchRepository;
import app.api.UploadRepository;
import app.api.UserRepository;

import app.billing.BillingRepository;
import billing.BillingViewModel;

import com.talberex.common.network.CommentsRepository;
import com.talberex.common.network.DiagnosticRepository;

import ee.Unit;

import eg.BeanDefinition;
import eg.Options;

import fe.CollectionsKt;

import pe.Function1;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import service.ApiService;

import storage.AvatarSettings;
import storage.ConfigStore;

final class ModuleDefinition extends Lambda implements Function1 {
    public static final ModuleDefinition INSTANCE = new ModuleDefinition();

    ModuleDefinition() {
        super(1);
    }

    public final void defineModules(ig.a_2 module) {
        Intrinsics.f(module, "$receiver");
        DatabaseFactory databaseFactory = DatabaseFactory.INSTANCE;
        Options options = module.d(false, false);
        eg.d_2 definitions = eg.d_2.a;
        mg.c_2 scopeRegistry = module.b();
        final BeanDefinition<ApiClient> beanDefinition =
                new BeanDefinition<>(scopeRegistry, Reflection.b(ApiClient.class), null, databaseFactory, eg.e_2.Single, CollectionsKt.g(), options, null, null, 384, null);
        mg.c_2.g(scopeRegistry, beanDefinition, false, 2, (Object) null);

        ExplorerDaoFactory explorerDaoFactory = ExplorerDaoFactory.INSTANCE;
        Options options1 = module.d(false, false);
        mg.c_2 scopeRegistry1 = module.b();
        final BeanDefinition<SearchRepository> beanDefinition1 = new BeanDefinition<>(scopeRegistry1, Reflection.b(SearchRepository.class), null, explorerDaoFactory, eg.e_2.Single, CollectionsKt.g(), options1, null, null, 384, null);
        mg.c_2.g(scopeRegistry1, beanDefinition1, false, 2, (Object) null);

        TrackDaoFactory trackDaoFactory = TrackDaoFactory.INSTANCE;
        Options options2 = module.d(false, false);
        mg.c_2 scopeRegistry2 = module.b();
        final BeanDefinition<UserRepository> beanDefinition2 = new BeanDefinition<>(scopeRegistry2, Reflection.b(UserRepository.class), null, trackDaoFactory, eg.e_2.Single, CollectionsKt.g(), options2, null, null, 384, null);
        mg.c_2.g(scopeRegistry2, beanDefinition2, false, 2, (Object) null);

        CacheDaoFactory cacheDaoFactory = CacheDaoFactory.INSTANCE;
        Options options3 = module.d(false, false);
        mg.c_2 scopeRegistry3 = module.b();
        final BeanDefinition<DocumentRepository> beanDefinition3 = new BeanDefinition<>(scopeRegistry3, Reflection.b(DocumentRepository.class), null, cacheDaoFactory, eg.e_2.Single, CollectionsKt.g(), options3, null, null, 384, null);
        mg.c_2.g(scopeRegistry3, beanDefinition3, false, 2, (Object) null);

        CommentsRepositoryFactory commentsRepositoryFactory = CommentsRepositoryFactory.INSTANCE;
        Options options4 = module.d(false, false);
        mg.c_2 scopeRegistry4 = module.b();
        final BeanDefinition<CommentsRepository> beanDefinition4 = new BeanDefinition<>(scopeRegistry4, Reflection.b(CommentsRepository.class), null, commentsRepositoryFactory, eg.e_2.Single, CollectionsKt.g(), options4, null, null, 384, null);
        mg.c_2.g(scopeRegistry4, beanDefinition4, false, 2, (Object) null);

        AccountDaoFactory accountDaoFactory = AccountDaoFactory.INSTANCE;
        Options options5 = module.d(false, false);
        mg.c_2 scopeRegistry5 = module.b();
        final BeanDefinition<ConfigurationRepository> beanDefinition5 = new BeanDefinition<>(scopeRegistry5, Reflection.b(ConfigurationRepository.class), null, accountDaoFactory, eg.e_2.Single, CollectionsKt.g(), options5, null, null, 384, null);
        mg.c_2.g(scopeRegistry5, beanDefinition5, false, 2, (Object) null);

        MediaDaoFactory mediaDaoFactory = MediaDaoFactory.INSTANCE;
        Options options6 = module.d(false, false);
        mg.c_2 scopeRegistry6 = module.b();
        final BeanDefinition<UploadRepository> beanDefinition6 = new BeanDefinition<>(scopeRegistry6, Reflection.b(UploadRepository.class), null, mediaDaoFactory, eg.e_2.Single, CollectionsKt.g(), options6, null, null, 384, null);
        mg.c_2.g(scopeRegistry6, beanDefinition6, false, 2, (Object) null);

        ConfigDaoFactory configDaoFactory = ConfigDaoFactory.INSTANCE;
        Options options7 = module.d(false, false);
        mg.c_2 scopeRegistry7 = module.b();
        final BeanDefinition<ProductRepository> beanDefinition7 = new BeanDefinition<>(scopeRegistry7, Reflection.b(ProductRepository.class), null, configDaoFactory, eg.e_2.Single, CollectionsKt.g(), options7, null, null, 384, null);
        mg.c_2.g(scopeRegistry7, beanDefinition7, false, 2, (Object) null);

        DiagnosticRepositoryFactory diagnosticRepositoryFactory = DiagnosticRepositoryFactory.INSTANCE;
        Options options8 = module.d(false, false);
        mg.c_2 scopeRegistry8 = module.b();
        final BeanDefinition<DiagnosticRepository> beanDefinition8 = new BeanDefinition<>(scopeRegistry8, Reflection.b(DiagnosticRepository.class), null, diagnosticRepositoryFactory, eg.e_2.Single, CollectionsKt.g(), options8, null, null, 384, null);
        mg.c_2.g(scopeRegistry8, beanDefinition8, false, 2, (Object) null);

        SessionStoreFactory sessionStoreFactory = SessionStoreFactory.INSTANCE;
        Options options9 = module.d(false, false);
        mg.c_2 scopeRegistry9 = module.b();
        final BeanDefinition<ConfigStore> beanDefinition9 = new BeanDefinition<>(scopeRegistry9, Reflection.b(ConfigStore.class), null, sessionStoreFactory, eg.e_2.Single, CollectionsKt.g(), options9, null, null, 384, null);
        mg.c_2.g(scopeRegistry9, beanDefinition9, false, 2, (Object) null);

        PreferenceStoreFactory preferenceStoreFactory = PreferenceStoreFactory.INSTANCE;
        Options options10 = module.d(false, false);
        mg.c_2 scopeRegistry10 = module.b();
        final BeanDefinition<AvatarSettings> beanDefinition10 = new BeanDefinition<>(scopeRegistry10, Reflection.b(AvatarSettings.class), null, preferenceStoreFactory, eg.e_2.Single, CollectionsKt.g(), options10, null, null, 384, null);
        mg.c_2.g(scopeRegistry10, beanDefinition10, false, 2, (Object) null);

        ApiServiceFactory apiServiceFactory = ApiServiceFactory.INSTANCE;
        Options options11 = module.d(false, false);
        mg.c_2 scopeRegistry11 = module.b();
        final BeanDefinition<ApiService> beanDefinition11 = new BeanDefinition<>(scopeRegistry11, Reflection.b(ApiService.class), null, apiServiceFactory, eg.e_2.Single, CollectionsKt.g(), options11, null, null, 384, null);
        mg.c_2.g(scopeRegistry11, beanDefinition11, false, 2, (Object) null);

        RepositoryFactory repositoryFactory = RepositoryFactory.INSTANCE;
        Options options12 = ig.a_2.e(module, false, false, 2, (Object) null);
        mg.c_2 scopeRegistry12 = module.b();
        final BeanDefinition<BillingViewModel> beanDefinition12 = new BeanDefinition<>(scopeRegistry12, Reflection.b(BillingViewModel.class), null, repositoryFactory, eg.e_2.Factory, CollectionsKt.g(), options12, null, null, 384, null);
        mg.c_2.g(scopeRegistry12, beanDefinition12, false, 2, (Object) null);
        yf.a_2.a(beanDefinition12);

        LocalRepositoryFactory localRepositoryFactory = LocalRepositoryFactory.INSTANCE;
        Options options13 = ig.a_2.e(module, false, false, 2, (Object) null);
        mg.c_2 scopeRegistry13 = module.b();
        final BeanDefinition<BillingRepository> beanDefinition13 = new BeanDefinition<>(scopeRegistry13, Reflection.b(BillingRepository.class), null, localRepositoryFactory, eg.e_2.Factory, CollectionsKt.g(), options13, null, null, 384, null);
        mg.c_2.g(scopeRegistry13, beanDefinition13, false, 2, (Object) null);
    }

    @Override
    public Object invoke(Object module) {
        this.defineModules((ig.a_2) module);
        return Unit.a;
    }
}
