/*
 * Binds one chat message into a RecyclerView row, with the same avatar, text, link and time
 * handling as the other message holder. It also makes links tappable and reports a long press. All
 * three events go out through one MessageEvent callback, each with a single non-null argument: the
 * user id for an avatar tap, the message id for a message bound while not yet viewed, and the
 * whole Message for a long press on the row. Views are looked up once per holder and reused across
 * every bind.
 */
package app.adapters;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talberex.common.models.Message;
import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.support.FormatUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;
import notifications2.MessageEvent;

import java.util.Date;
import java.util.HashMap;

public final class RightMessageViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    /**
     * Lazily created map from view id to the View found under containerView. It is never cleared,
     * so it assumes the row layout keeps the same views for the holder's whole life.
     */
    private HashMap _$_findViewCache;
    private final View containerView;

    public RightMessageViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    /**
     * Returns the cached view, or searches containerView and records the result. An id that
     * resolves to null is recorded as null, so it is searched again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View container = getContainerView();
            if (container == null) {
                return null;
            }
            view = container.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final void bind(final Message message, final Function1<? super MessageEvent, Unit> callback) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The temporary User carries only the message's user id into the URL builder, and every
        // other field is left empty. The image is requested at size XSMALL, cropped to a circle,
        // and faded into the cached userImage view.
        GlideExtensionsKt.withContext(getContainerView().getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, new User(message.getUserId(), null, null, null, null, null, null, null, 0, 0, 0, 0, null, null, null, null, 0, 0, 0, 0, null, null, new java.util.LinkedHashMap(), null, null), ImageUrls.ImageSize.XSMALL, null, 4, null)).circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) _$_findCachedViewById(ViewIds.userImage));
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.textMessage);
        Intrinsics.checkNotNullExpressionValue(textView, "textMessage");
        textView.setText(message.getText());
        androidx.core.text.util.LinkifyCompat.addLinks((TextView) _$_findCachedViewById(ViewIds.textMessage), 15);
        // Link spans only react to taps when the TextView has a LinkMovementMethod. textView is
        // the same cached instance that addLinks just changed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Date date = message.getParsedDate();
        // The time text is set from the date, and cleared when the message has none.
        if (date != null) {
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.textTime);
            Intrinsics.checkNotNullExpressionValue(textView2, "textTime");
            FormatUtils formatUtils = FormatUtils.INSTANCE;
            Context context = getContainerView().getContext();
            Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
            textView2.setText(formatUtils.formatRelativeTime(context, date, true));
        } else {
            ((TextView) _$_findCachedViewById(ViewIds.textTime)).setText("");
        }
        ((ImageView) _$_findCachedViewById(ViewIds.userImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener captures the message passed to this bind, and the next bind
                // replaces it, so a tap always reports the user of the message currently bound.
                callback.invoke(new MessageEvent(message.getUserId(), null, null));
            }
        });
        // This reports the message id at bind time, with no user action, and it repeats on each
        // rebind while getView() is false.
        if (!message.getView()) {
            callback.invoke(new MessageEvent(null, message.getId(), null));
        }
        // The long-press listener is set on the whole row rather than on the text, and it is
        // replaced on each bind. Returning true consumes the long press, so the view does not also
        // handle it as a click.
        getContainerView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                callback.invoke(new MessageEvent(null, null, message));
                return true;
            }
        });
    }
}
