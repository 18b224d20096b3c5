package app.di2;

import api.DocumentRepository;
import app.api.SearchRepository;

import app.home.TemplateViewModel;

import pe.Function2;

import qe.Intrinsics;
import qe.Lambda;
import qe.Reflection;

final class ProfileDefinition extends Lambda<TemplateViewModel> implements Function2<mg.a_2, jg.a_2, TemplateViewModel> {
    public static final ProfileDefinition INSTANCE = new ProfileDefinition();

    ProfileDefinition() {
        super(2);
    }

    @Override
    public final TemplateViewModel invoke(mg.a_2 $receiver, jg.a_2 it) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(it, "it");
        return new TemplateViewModel((SearchRepository) $receiver.g(Reflection.b(SearchRepository.class), null, null), (DocumentRepository) $receiver.g(Reflection.b(DocumentRepository.class), null, null));
    }
}
