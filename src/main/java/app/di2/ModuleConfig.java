package app.di2;

import app.camera.CameraPostViewModel;
import app.camera.LocaleHolder;
import camera.SharedState;

import app.contest.ContestViewModel;

import document.viewmodels.DocumentCommentViewModel;
import document.viewmodels.DocumentViewModel;
import document.viewmodels.ListViewModel;

import ee.Unit;

import fe.CollectionsKt;

import holders.SearchResultsViewModel;

import app.home.HomeViewModel;
import app.home.MainViewModel;
import app.home.TemplateViewModel;

import pe.Function1;

import app.profile.viewmodel.ConversationsViewModel;
import app.profile.viewmodel.NotificationViewModel;
import app.profile.viewmodel.ProfileViewModel;
import app.profile.viewmodel.RepositoryHolder;
import app.profile.viewmodel.SignInViewModel;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

import search.SearchViewModel;

final class ModuleConfig extends Lambda implements Function1 {
    public static final ModuleConfig INSTANCE = new ModuleConfig();

    ModuleConfig() {
        super(1);
    }

    public final void configure(ig.a_2 $receiver) {
        Intrinsics.f($receiver, "$receiver");
        EmptyStateDefinition definition$iv = EmptyStateDefinition.INSTANCE;
        eg.d_2 definitions$iv = eg.d_2.a;
        mg.c_2 scopeRegistry$iv$iv = $receiver.b();
        eg.a_2 beanDefinition$iv$iv = new eg.a_2(scopeRegistry$iv$iv, Reflection.b(SharedState.class), null, definition$iv, eg.e_2.Single, CollectionsKt.g(), $receiver.d(false, false), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv, beanDefinition$iv$iv, false, 2, null);
        SyncWorkerDefinition definition$iv2 = SyncWorkerDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv2 = $receiver.b();
        eg.e_2 kind$iv = eg.e_2.Factory;
        eg.a_2 beanDefinition$iv$iv2 = new eg.a_2(scopeRegistry$iv$iv2, Reflection.b(MainViewModel.class), null, definition$iv2, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv2, beanDefinition$iv$iv2, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv2);
        ContentDefinition definition$iv3 = ContentDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv3 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv3 = new eg.a_2(scopeRegistry$iv$iv3, Reflection.b(HomeViewModel.class), null, definition$iv3, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv3, beanDefinition$iv$iv3, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv3);
        ProfileDefinition definition$iv4 = ProfileDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv4 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv4 = new eg.a_2(scopeRegistry$iv$iv4, Reflection.b(TemplateViewModel.class), null, definition$iv4, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv4, beanDefinition$iv$iv4, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv4);
        TrackDefinition definition$iv5 = TrackDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv5 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv5 = new eg.a_2(scopeRegistry$iv$iv5, Reflection.b(SearchResultsViewModel.class), null, definition$iv5, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv5, beanDefinition$iv$iv5, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv5);
        CommentsDefinition definition$iv6 = CommentsDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv6 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv6 = new eg.a_2(scopeRegistry$iv$iv6, Reflection.b(DocumentViewModel.class), null, definition$iv6, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv6, beanDefinition$iv$iv6, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv6);
        MapDefinition definition$iv7 = MapDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv7 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv7 = new eg.a_2(scopeRegistry$iv$iv7, Reflection.b(SearchViewModel.class), null, definition$iv7, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv7, beanDefinition$iv$iv7, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv7);
        SessionDefinition definition$iv8 = SessionDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv8 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv8 = new eg.a_2(scopeRegistry$iv$iv8, Reflection.b(ProfileViewModel.class), null, definition$iv8, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv8, beanDefinition$iv$iv8, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv8);
        NotificationDefinition definition$iv9 = NotificationDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv9 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv9 = new eg.a_2(scopeRegistry$iv$iv9, Reflection.b(ListViewModel.class), null, definition$iv9, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv9, beanDefinition$iv$iv9, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv9);
        ScreenStateDefinition definition$iv10 = ScreenStateDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv10 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv10 = new eg.a_2(scopeRegistry$iv$iv10, Reflection.b(SignInViewModel.class), null, definition$iv10, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv10, beanDefinition$iv$iv10, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv10);
        ScreenDefinition definition$iv11 = ScreenDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv11 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv11 = new eg.a_2(scopeRegistry$iv$iv11, Reflection.b(NotificationViewModel.class), null, definition$iv11, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv11, beanDefinition$iv$iv11, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv11);
        DataSourceDefinition definition$iv12 = DataSourceDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv12 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv12 = new eg.a_2(scopeRegistry$iv$iv12, Reflection.b(CameraPostViewModel.class), null, definition$iv12, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv12, beanDefinition$iv$iv12, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv12);
        RepositoryDefinition definition$iv13 = RepositoryDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv13 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv13 = new eg.a_2(scopeRegistry$iv$iv13, Reflection.b(RepositoryHolder.class), null, definition$iv13, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv13, beanDefinition$iv$iv13, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv13);
        PreferencesDefinition definition$iv14 = PreferencesDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv14 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv14 = new eg.a_2(scopeRegistry$iv$iv14, Reflection.b(LocaleHolder.class), null, definition$iv14, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv14, beanDefinition$iv$iv14, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv14);
        LocaleDefinition definition$iv15 = LocaleDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv15 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv15 = new eg.a_2(scopeRegistry$iv$iv15, Reflection.b(ConversationsViewModel.class), null, definition$iv15, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv15, beanDefinition$iv$iv15, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv15);
        AuthDefinition definition$iv16 = AuthDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv16 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv16 = new eg.a_2(scopeRegistry$iv$iv16, Reflection.b(ContestViewModel.class), null, definition$iv16, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv16, beanDefinition$iv$iv16, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv16);
        CommentsRepositoryDefinition definition$iv17 = CommentsRepositoryDefinition.INSTANCE;
        mg.c_2 scopeRegistry$iv$iv17 = $receiver.b();
        eg.a_2 beanDefinition$iv$iv17 = new eg.a_2(scopeRegistry$iv$iv17, Reflection.b(DocumentCommentViewModel.class), null, definition$iv17, kind$iv, CollectionsKt.g(), ig.a_2.e($receiver, false, false, 2, null), null, null, 384, null);
        mg.c_2.g(scopeRegistry$iv$iv17, beanDefinition$iv$iv17, false, 2, null);
        yf.a_2.a(beanDefinition$iv$iv17);
    }

    @Override
    public Object invoke(Object module) {
        configure((ig.a_2) module);
        return Unit.INSTANCE;
    }
}
