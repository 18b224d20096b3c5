package app.di2;

import camera.SharedState;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;

final class EmptyStateDefinition extends Lambda<SharedState> implements Function2<mg.a_2, jg.a_2, SharedState> {
    public static final EmptyStateDefinition INSTANCE = new EmptyStateDefinition();

    EmptyStateDefinition() {
        super(2);
    }

    @Override
    public final SharedState invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new SharedState();
    }
}
