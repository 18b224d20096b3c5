/*
 * Binds a User to a person row in a RecyclerView. It shows a circle-cropped extra-small avatar
 * loaded through Glide, a premium badge, the name, the location and a follower-count label, and a
 * click on the whole row opens that user's profile. The subscribe button has three states: hidden
 * on the current user's own row, "subscribed" styling when the user is already followed, and
 * "subscribe" styling otherwise. Child views are looked up through findCachedView, which keeps a
 * lazily created map from id to view. Holders are recycled, so bind sets every property and
 * listener again on each call.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideApp;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.R;
import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.di.ImageOptions;

import java.util.HashMap;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.internal.Intrinsics;

public final class PersonViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    /**
     * Created on the first lookup. A null lookup result is stored too, but it still reads as a
     * miss, so findViewById runs again next time.
     */
    private HashMap viewCache;

    private final View containerView;

    public PersonViewHolder(View containerView) {
        super(containerView);
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View view2 = getContainerView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    public final void bind(User user, String currentUserId, Function1<? super String, Unit> openProfile,
            Function2<? super String, ? super Boolean, Unit> subscribe) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(openProfile, "openProfile");
        Intrinsics.checkNotNullParameter(subscribe, "subscribe");
        GlideApp.with(getContainerView().getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, user, ImageUrls.ImageSize.XSMALL, null, 4, null)).circleCrop().transition(ImageOptions.defaultOptions()).into((ImageView) findCachedView(ViewIds.personImage));
        AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(ViewIds.personLogoPremium);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "personLogoPremium");
        // 0 is View.VISIBLE and 8 is View.GONE. The badge shows only when subscribed is exactly
        // TRUE; null or false hides it.
        appCompatImageView.setVisibility(Intrinsics.areEqual(user.getSubscribed(), Boolean.TRUE) ? 0 : 8);
        TextView textView = (TextView) findCachedView(ViewIds.personName);
        Intrinsics.checkNotNullExpressionValue(textView, "personName");
        textView.setText(user.getDisplayName());
        TextView textView2 = (TextView) findCachedView(ViewIds.personLocation);
        Intrinsics.checkNotNullExpressionValue(textView2, "personLocation");
        textView2.setText(user.getLocationName());
        TextView textView3 = (TextView) findCachedView(ViewIds.personFollowers);
        Intrinsics.checkNotNullExpressionValue(textView3, "personFollowers");
        Context context = getContainerView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "containerView.context");
        // The follower count picks the wording through the quantity-string helper with the
        // "user_followers" key, so the text follows the number.
        textView3.setText(ViewUtils.getQuantityString(context, "user_followers", user.getNbFollow()));
        // The listener is replaced on every bind, so a recycled row never opens the previous
        // user's profile.
        getContainerView().setOnClickListener(new OpenProfileClickListener(openProfile, user));
        // Null-safe comparison: a user looking at their own row gets no subscribe button.
        if (Intrinsics.areEqual(currentUserId, user.getId())) {
            TextView textView4 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView4, "personButtonSubscribe");
            textView4.setVisibility(8);
        } else if (Intrinsics.areEqual(user.getFollow(), Boolean.TRUE)) {
            TextView textView5 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView5, "personButtonSubscribe");
            textView5.setVisibility(0);
            TextView textView6 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView6, "personButtonSubscribe");
            textView6.setText(getContainerView().getContext().getString(R.string.document_author_subscribed));
            TextView textView7 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Resources resources = getContainerView().getResources();
            // Each visible branch sets text, color and background, so a recycled row never keeps
            // styling from the other state.
            textView7.setTextColor(ResourcesCompat.getColor(resources, R.color.dark, null));
            TextView textView8 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView8, "personButtonSubscribe");
            Resources resources2 = getContainerView().getResources();
            textView8.setBackground(ResourcesCompat.getDrawable(resources2, R.drawable.button_white, null));
        } else {
            TextView textView9 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView9, "personButtonSubscribe");
            textView9.setVisibility(0);
            TextView textView10 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView10, "personButtonSubscribe");
            textView10.setText(getContainerView().getContext().getString(R.string.document_author_subscribe));
            TextView textView11 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Resources resources3 = getContainerView().getResources();
            textView11.setTextColor(ResourcesCompat.getColor(resources3, android.R.color.white, null));
            TextView textView12 = (TextView) findCachedView(ViewIds.personButtonSubscribe);
            Intrinsics.checkNotNullExpressionValue(textView12, "personButtonSubscribe");
            Resources resources4 = getContainerView().getResources();
            textView12.setBackground(ResourcesCompat.getDrawable(resources4, R.drawable.button_transparent_border_white, null));
        }
        ((TextView) findCachedView(ViewIds.personButtonSubscribe)).setOnClickListener(new SubscribeClickListener(user, subscribe));
    }
}
