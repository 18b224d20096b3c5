/*
 * A click listener that passes the captured user's id to the openProfile callback. The id is read
 * when the click happens, not when the listener is made.
 */
package app.adapters;

import android.view.View;

import com.talberex.common.models.User;

import kotlin.jvm.functions.Function1;

final class OpenProfileClickListener implements View.OnClickListener {
    final /* synthetic */ Function1 $openProfile;

    final /* synthetic */ User $user;

    OpenProfileClickListener(Function1 openProfile, User user) {
        this.$openProfile = openProfile;
        this.$user = user;
    }

    @Override
    public final void onClick(View view) {
        this.$openProfile.invoke(this.$user.getId());
    }
}
