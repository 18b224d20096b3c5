/*
 * Registers the feature's dependency definitions in a Koin module: configure saves seventeen
 * BeanDefinitions into the root scope of the Module it receives, each pairing a class key with one
 * of the stateless definition functions in this package. One of them, UploadStateHolder, is a
 * single; the other sixteen are factories tagged as ViewModels. Every definition has a null
 * qualifier, no secondary types and options from makeOptions(false, false). Each one resolves its
 * own dependencies only when requested, so the registration order here does not decide which
 * dependencies are available. invoke is the Function1 entry point that the module builder calls
 * with the new Module.
 */
package app.di2;

import org.koin.core.scope.ScopeDefinition;
import org.koin.core.module.Module;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;
import org.koin.core.definition.Callbacks;

import app.camera.CameraPostViewModel;
import app.camera.PlaceSearchViewModel;
import upload.UploadStateHolder;

import app.contest.ContestViewModel;

import document.viewmodels.DocumentCommentViewModel;
import document.viewmodels.DocumentViewModel;
import document.viewmodels.ListViewModel;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.holders.ExplorerViewModel;

import app.home.HomeViewModel;
import app.home.MainViewModel;
import app.home.TemplateViewModel;

import kotlin.jvm.functions.Function1;

import app.profile.viewmodel.ConversationsViewModel;
import app.profile.viewmodel.NotificationViewModel;
import app.profile.viewmodel.ProfileViewModel;
import app.profile.viewmodel.RepositoryHolder;
import app.profile.viewmodel.SignInViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import search.SearchViewModel;

final class ModuleConfig extends Lambda implements Function1 {
    /**
     * Stateless, so FeatureModule can pass this single instance as the module declaration.
     */
    public static final ModuleConfig INSTANCE = new ModuleConfig();

    ModuleConfig() {
        // Arity 1: the module builder calls it with only the Module being filled.
        super(1);
    }

    /**
     * Every block below follows one pattern: take the definition's INSTANCE, fetch the root scope
     * definition, build a BeanDefinition, save it, then tag factories as ViewModels.
     */
    public final void configure(Module $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        // UploadStateHolder comes first and is the only Kind.Single: Koin builds it on first
        // request and reuses it, and because createdAtStart is false it is not built when the
        // module loads.
        EmptyStateDefinition definition$iv = EmptyStateDefinition.INSTANCE;
        Definitions definitions$iv = Definitions.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv = $receiver.getRootScope();
        // BeanDefinition arguments in order: owning scope definition, primary class key, qualifier
        // (null, so a lookup by class alone matches), the definition lambda, kind, secondary types
        // (empty, so the bean is reachable only under its own class), options, properties and
        // callbacks.
        BeanDefinition beanDefinition$iv$iv = new BeanDefinition(scopeRegistry$iv$iv, Reflection.getOrCreateKotlinClass(UploadStateHolder.class), null, definition$iv, Kind.Single, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        // Passing false does not force an override: a second definition for the same class and
        // null qualifier in this scope fails here instead of replacing the first, unless the
        // options allow overriding.
        scopeRegistry$iv$iv.save(beanDefinition$iv$iv, false);
        // MainViewModel is the first factory; SyncWorkerDefinition resolves ConfigStore,
        // UserRepository and ConfigurationRepository.
        SyncWorkerDefinition definition$iv2 = SyncWorkerDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv2 = $receiver.getRootScope();
        // kind$iv is Kind.Factory and is reused by every later block, so each of those definitions
        // yields a new instance per resolution.
        Kind kind$iv = Kind.Factory;
        BeanDefinition beanDefinition$iv$iv2 = new BeanDefinition(scopeRegistry$iv$iv2, Reflection.getOrCreateKotlinClass(MainViewModel.class), null, definition$iv2, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv2.save(beanDefinition$iv$iv2, false);
        // Tags the factory as a ViewModel definition through the Koin androidx extension; the
        // single above receives no tag.
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv2);
        // HomeViewModel factory; ContentDefinition resolves SearchRepository, ConfigStore,
        // UserRepository and DocumentRepository.
        ContentDefinition definition$iv3 = ContentDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv3 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv3 = new BeanDefinition(scopeRegistry$iv$iv3, Reflection.getOrCreateKotlinClass(HomeViewModel.class), null, definition$iv3, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv3.save(beanDefinition$iv$iv3, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv3);
        // TemplateViewModel factory built by ProfileDefinition from SearchRepository and
        // DocumentRepository.
        ProfileDefinition definition$iv4 = ProfileDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv4 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv4 = new BeanDefinition(scopeRegistry$iv$iv4, Reflection.getOrCreateKotlinClass(TemplateViewModel.class), null, definition$iv4, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv4.save(beanDefinition$iv$iv4, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv4);
        // ExplorerViewModel factory built by TrackDefinition from SearchRepository alone.
        TrackDefinition definition$iv5 = TrackDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv5 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv5 = new BeanDefinition(scopeRegistry$iv$iv5, Reflection.getOrCreateKotlinClass(ExplorerViewModel.class), null, definition$iv5, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv5.save(beanDefinition$iv$iv5, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv5);
        // DocumentViewModel factory; CommentsDefinition needs five dependencies, including
        // CommentsRepository.
        CommentsDefinition definition$iv6 = CommentsDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv6 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv6 = new BeanDefinition(scopeRegistry$iv$iv6, Reflection.getOrCreateKotlinClass(DocumentViewModel.class), null, definition$iv6, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv6.save(beanDefinition$iv$iv6, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv6);
        // SearchViewModel factory built by MapDefinition from SearchRepository,
        // ConfigurationRepository and UserRepository.
        MapDefinition definition$iv7 = MapDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv7 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv7 = new BeanDefinition(scopeRegistry$iv$iv7, Reflection.getOrCreateKotlinClass(SearchViewModel.class), null, definition$iv7, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv7.save(beanDefinition$iv$iv7, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv7);
        // ProfileViewModel factory built by SessionDefinition from SearchRepository and
        // UserRepository.
        SessionDefinition definition$iv8 = SessionDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv8 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv8 = new BeanDefinition(scopeRegistry$iv$iv8, Reflection.getOrCreateKotlinClass(ProfileViewModel.class), null, definition$iv8, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv8.save(beanDefinition$iv$iv8, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv8);
        // ListViewModel factory built by NotificationDefinition from DocumentRepository,
        // UserRepository and ConfigurationRepository.
        NotificationDefinition definition$iv9 = NotificationDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv9 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv9 = new BeanDefinition(scopeRegistry$iv$iv9, Reflection.getOrCreateKotlinClass(ListViewModel.class), null, definition$iv9, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv9.save(beanDefinition$iv$iv9, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv9);
        // SignInViewModel factory built by ScreenStateDefinition from ConfigStore, UserRepository
        // and ConfigurationRepository.
        ScreenStateDefinition definition$iv10 = ScreenStateDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv10 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv10 = new BeanDefinition(scopeRegistry$iv$iv10, Reflection.getOrCreateKotlinClass(SignInViewModel.class), null, definition$iv10, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv10.save(beanDefinition$iv$iv10, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv10);
        // NotificationViewModel factory built by ScreenDefinition from ConfigStore and
        // UserRepository.
        ScreenDefinition definition$iv11 = ScreenDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv11 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv11 = new BeanDefinition(scopeRegistry$iv$iv11, Reflection.getOrCreateKotlinClass(NotificationViewModel.class), null, definition$iv11, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv11.save(beanDefinition$iv$iv11, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv11);
        // CameraPostViewModel factory; DataSourceDefinition resolves app.api.DocumentRepository,
        // not the app.camera type that the single above depends on.
        DataSourceDefinition definition$iv12 = DataSourceDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv12 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv12 = new BeanDefinition(scopeRegistry$iv$iv12, Reflection.getOrCreateKotlinClass(CameraPostViewModel.class), null, definition$iv12, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv12.save(beanDefinition$iv$iv12, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv12);
        // RepositoryHolder is tagged as a ViewModel too, like every factory in this method.
        RepositoryDefinition definition$iv13 = RepositoryDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv13 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv13 = new BeanDefinition(scopeRegistry$iv$iv13, Reflection.getOrCreateKotlinClass(RepositoryHolder.class), null, definition$iv13, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv13.save(beanDefinition$iv$iv13, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv13);
        // PlaceSearchViewModel factory built by PreferencesDefinition from SearchRepository.
        PreferencesDefinition definition$iv14 = PreferencesDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv14 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv14 = new BeanDefinition(scopeRegistry$iv$iv14, Reflection.getOrCreateKotlinClass(PlaceSearchViewModel.class), null, definition$iv14, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv14.save(beanDefinition$iv$iv14, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv14);
        // ConversationsViewModel factory built by LocaleDefinition from UserRepository.
        LocaleDefinition definition$iv15 = LocaleDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv15 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv15 = new BeanDefinition(scopeRegistry$iv$iv15, Reflection.getOrCreateKotlinClass(ConversationsViewModel.class), null, definition$iv15, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv15.save(beanDefinition$iv$iv15, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv15);
        // ContestViewModel factory built by AuthDefinition from DocumentRepository and
        // UserRepository.
        AuthDefinition definition$iv16 = AuthDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv16 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv16 = new BeanDefinition(scopeRegistry$iv$iv16, Reflection.getOrCreateKotlinClass(ContestViewModel.class), null, definition$iv16, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv16.save(beanDefinition$iv$iv16, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv16);
        // Last registration: DocumentCommentViewModel, built by CommentsRepositoryDefinition from
        // CommentsRepository only.
        CommentsRepositoryDefinition definition$iv17 = CommentsRepositoryDefinition.INSTANCE;
        ScopeDefinition scopeRegistry$iv$iv17 = $receiver.getRootScope();
        BeanDefinition beanDefinition$iv$iv17 = new BeanDefinition(scopeRegistry$iv$iv17, Reflection.getOrCreateKotlinClass(DocumentCommentViewModel.class), null, definition$iv17, kind$iv, CollectionsKt.emptyList(), $receiver.makeOptions(false, false), new Properties(), new Callbacks<>());
        scopeRegistry$iv$iv17.save(beanDefinition$iv$iv17, false);
        org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(beanDefinition$iv$iv17);
    }

    /**
     * Raw Function1 entry point: it casts its argument to Module, so any other type fails with
     * ClassCastException, runs configure, and returns Unit.INSTANCE because Function1.invoke must
     * return an Object.
     */
    @Override
    public Object invoke(Object module) {
        configure((Module) module);
        return Unit.INSTANCE;
    }
}
