/*
 * Binds a User into a person row: avatar, premium badge, name, location and follower count. A row
 * click passes the whole user to one function, and clicks on the picture or the name pass the
 * user's id to another. The subscribe button is always hidden. Child views are found once per id
 * and cached.
 */
package notifications2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.di.GlideExtensionsKt;
import app.di.ViewIds;
import app.support.ViewUtils;

import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class UserViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap viewCache;

    private final View containerView;

    public UserViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    public View findChildViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view1 = this.getContainerView();
            if (view1 == null) {
                return null;
            }
            view = view1.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public final void bind(User user, Function1<? super User, Unit> newMessage, final Function1<? super String, Unit> openProfile) {
        // The avatar URL is built from a User copy that carries only the id, at XSMALL size, and
        // the image is cropped to a circle.
        GlideExtensionsKt.withContext(getContainerView().getContext()).load(ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, new User(user.getId(), null, null, null, null, null, null, null, 0, 0, 0, 0, null, null, null, null, 0, 0, 0, 0, null, null, new java.util.LinkedHashMap(), null, null), ImageUrls.ImageSize.XSMALL, null, 4, null)).circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) this.findChildViewById(ViewIds.personPicture));

        // Boolean.TRUE.equals treats a null subscription flag as not subscribed. Both branches set
        // the visibility, so a reused row never keeps an old badge.
        if (Boolean.TRUE.equals(user.getSubscribed())) {
            View personLogoPremium = (AppCompatImageView) this.findChildViewById(ViewIds.personLogoPremium);
            personLogoPremium.setVisibility(View.VISIBLE);
        } else {
            View personLogoPremium = (AppCompatImageView) this.findChildViewById(ViewIds.personLogoPremium);
            personLogoPremium.setVisibility(View.GONE);
        }

        TextView personName = (TextView) this.findChildViewById(ViewIds.personName);
        personName.setText(user.getDisplayName());

        TextView personLocation = (TextView) this.findChildViewById(ViewIds.personLocation);
        personLocation.setText(user.getLocationName());

        TextView personFollowers = (TextView) this.findChildViewById(ViewIds.personFollowers);
        // The plural string "user_followers" is chosen by the follower count, so a count of 1 and
        // a count of 5 can read differently.
        personFollowers.setText(ViewUtils.getQuantityString(getContainerView().getContext(), "user_followers", user.getNbFollow()));

        // The row click goes to newMessage with the whole User, while the picture and name get
        // their own listener below.
        getContainerView().setOnClickListener(new UserClickListener(newMessage, user));

        // The id is copied into a final local so that the anonymous listener captures this bind's
        // user.
        final String profileId = user.getId();
        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile.invoke(profileId);
            }
        };
        // Clickable children take the touch before the row does, so tapping the picture or the
        // name opens the profile instead of calling newMessage.
        this.findChildViewById(ViewIds.personPicture).setOnClickListener(profileClickListener);
        personName.setOnClickListener(profileClickListener);

        View personButtonSubscribe = (TextView) this.findChildViewById(ViewIds.personButtonSubscribe);
        // The subscribe button is hidden on every bind, whatever the user's state.
        personButtonSubscribe.setVisibility(View.GONE);
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
