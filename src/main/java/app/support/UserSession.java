package app.support;

import com.talberex.common.models.Document;
import com.talberex.common.models.User;

public final class UserSession {
    public static final UserSession INSTANCE = new UserSession();

    private static User currentUser;
    private static int userAge;
    private static boolean isLoggedIn;

    private UserSession() {
    }

    public final int getUserAge() {
        return userAge;
    }

    public final User getCurrentUser() {
        return currentUser;
    }

    public final boolean isLoggedIn() {
        return isLoggedIn;
    }

    public final void setUserAge(int age) {
        userAge = age;
    }

    public final void setCurrentUser(User user) {
        currentUser = user;
    }

    public final void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public final boolean canView(Document document) {
        if (!document.isAdult() || (document.isAdult() && userAge > 15)){
            return true;
        }

        return false;
    }
}
