/*
 * Card variant of the base section view. It keeps all base inflate and bind behaviour and differs
 * only in keeping its own lookup cache. Its Factory builds one view per createTemplate call and
 * prepares it through bindTemplate before returning it.
 */
package app.home.sections;

import android.content.Context;
import android.view.View;

import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class CardSectionView extends BaseSectionView {
private HashMap viewCache15;

/**
 * A factory which creates a new card view and binds the section to it.
 *
 */
public static final class Factory extends TemplateFactory {
private final Context context;

public Factory (Context context) {
 super();
this.context = context;
}

@Override
public SectionTemplate createTemplate(Section section, com.bumptech.glide.RequestManager glide, Function1<? super ItemEvent, Unit> callback) {
CardSectionView templateView=new CardSectionView(context);
bindTemplate(templateView, section, glide, callback);
return templateView;
}
}
public CardSectionView (Context context) {
 super(context);
}

@Override
public View findViewCached(int id) {
 if (viewCache15 == null) {
		viewCache15 = new HashMap();
	}
	// get(id) autoboxes the id, matching the Integer keys that put stores.
	View view = (View) viewCache15.get(id);
if (view != null){
 return view;
} else {
 view = findViewById(id);
viewCache15.put(id,view);
 return view;
}
}
}
