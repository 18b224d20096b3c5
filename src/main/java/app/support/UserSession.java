/*
 * Holds, for the whole process, the signed-in user, the user's age and a logged-in flag, all in
 * static fields behind static accessors. canView allows a document unless it is marked adult and
 * the stored age is under 18.
 */
package app.support;

import com.talberex.common.models.Document;
import com.talberex.common.models.User;

public final class UserSession {
    public static final UserSession INSTANCE = new UserSession();

    public static User currentUser;
    public static int userAge;
    private static boolean isLoggedIn;

    private UserSession() {
    }

    public static int getUserAge() {
        return userAge;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    public static void setUserAge(int age) {
        userAge = age;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public static boolean canView(Document document) {
        // userAge stays 0 until setUserAge runs, so adult documents are refused until an age of 18
        // or more is stored.
        if (!document.isAdult() || (document.isAdult() && userAge >= 18)){
            return true;
        }

        return false;
    }
}
