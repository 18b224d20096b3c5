/*
 * Row click handler that passes the User it was built with to the supplied function. Every click
 * therefore reports that same user, whatever the row shows later.
 */
package notifications2;

import android.view.View;

import com.talberex.common.models.User;

import kotlin.jvm.functions.Function1;

final class UserClickListener implements android.view.View.OnClickListener {
    final Function1 newMessage;
    final User user;

    UserClickListener(Function1 newMessage, User user) {
        this.newMessage = newMessage;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        newMessage.invoke(this.user);
    }
}
