package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.talberex.common.models.Conversation;
import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import app.di.GlideExtensionsKt;
import app.di.GlideRequests;
import app.di.ViewIds;
import app.support.FormatUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.util.Date;
import java.util.HashMap;

/**
 * Binds one conversation row; child views are looked up once and then cached by id.
 */
public final class ConversationViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap _$_findViewCache;
    private final View containerView;

    public ConversationViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    /**
     * The cache is created on first use. A null lookup result is stored, but it reads as missing,
     * so the lookup runs again on the next call.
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

    public final void bind(final Conversation conversation, Function1<? super String, Unit> openProfile, final Function1<? super Conversation, Unit> openMessages) {
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(openProfile, "openProfile");
        Intrinsics.checkNotNullParameter(openMessages, "openMessages");
        // The avatar request is made only when the conversation has a user.
        if (conversation.getUser() != null) {
            GlideRequests withContext = GlideExtensionsKt.withContext(getContainerView().getContext());
            ImageUrls imageUrls = ImageUrls.INSTANCE;
            User user = conversation.getUser();
            Intrinsics.checkNotNull(user);
            withContext.load(ImageUrls.userImageUrl$default(imageUrls, user, ImageUrls.ImageSize.XSMALL, null, 4, null)).circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) _$_findCachedViewById(ViewIds.authorImage));
        }
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.authorLogoPremium);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "authorLogoPremium");
        User user2 = conversation.getUser();
        boolean subscribed = false;
        // The badge shows only when getSubscribed() is exactly TRUE; null or false hides it.
        if (user2 != null && Intrinsics.areEqual(user2.getSubscribed(), Boolean.TRUE)) {
            subscribed = true;
        }
        // 0 is VISIBLE and 8 is GONE.
        appCompatImageView.setVisibility(subscribed ? 0 : 8);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.author);
        Intrinsics.checkNotNullExpressionValue(textView, "author");
        User user3 = conversation.getUser();
        // A null user gives empty author text.
        textView.setText(user3 != null ? user3.getDisplayName() : null);
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.message);
        Intrinsics.checkNotNullExpressionValue(textView2, "message");
        textView2.setText(conversation.getLastMessage());
        Date date = conversation.getParsedDate();
        // The time text shows a time only when the conversation has a date; otherwise it is cleared.
        if (date != null) {
            TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.textTime);
            Intrinsics.checkNotNullExpressionValue(textView3, "textTime");
            FormatUtils formatUtils = FormatUtils.INSTANCE;
            Context context = getContainerView().getContext();
            Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
            textView3.setText(formatUtils.formatRelativeTime(context, date, true));
        } else {
            ((TextView) _$_findCachedViewById(ViewIds.textTime)).setText("");
        }
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.imageNotViewed);
        Intrinsics.checkNotNullExpressionValue(imageView, "imageNotViewed");
        // The unread marker is hidden (GONE) when getView() is true and shown otherwise.
        imageView.setVisibility(conversation.getView() ? 8 : 0);
        // Tapping anywhere on the row passes this conversation to openMessages.
        getContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openMessages.invoke(conversation);
            }
        });
    }
}
