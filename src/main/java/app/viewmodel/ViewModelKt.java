package app.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import container.DependencyContainer;

import functions.Function0;

import lookup.ContainerLookup;

import parameters.ParamHolder;

import qualifiers.Qualifier;

import reflect.KClass;

import runtime.Intrinsics;

import viewmodels.ViewModelResolver;

public final class ViewModelKt {
    public static final <T extends ViewModel> T getSharedViewModel(Fragment fragment, KClass<T> clazz, Qualifier qualifier, Function0<ParamHolder> parameters) {
        Intrinsics.checkParameterIsNotNull(fragment, "$this$getSharedViewModel");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        DependencyContainer container = ContainerLookup.fromComponent(fragment);
        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        return ViewModelResolver.resolve(container, activity, clazz, qualifier, parameters);
    }
}
