/*
 * A click listener for the subscribe button that sends the user's id together with the opposite of
 * their current follow state.
 */
package app.adapters;

import android.view.View;

import com.talberex.common.models.User;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

final class SubscribeClickListener implements View.OnClickListener {
    final /* synthetic */ Function2 $subscribe;

    final /* synthetic */ User $user;

    SubscribeClickListener(User user, Function2 subscribe) {
        this.$user = user;
        this.$subscribe = subscribe;
    }

    @Override
    public final void onClick(View view) {
        // Followed (TRUE) sends false to unfollow. False or null sends true to follow.
        if (Intrinsics.areEqual(this.$user.getFollow(), Boolean.TRUE)) {
            this.$subscribe.invoke(this.$user.getId(), Boolean.FALSE);
        } else {
            this.$subscribe.invoke(this.$user.getId(), Boolean.TRUE);
        }
    }
}
