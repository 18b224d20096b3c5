/*
 * Defines two constructors that take client option strings, a flag and two ints.
 */
package app.state;

public class ClientOptions {
    public ClientOptions(String option1, String option2, String option3, String option4, String option5, String option6, boolean flag, int value1, int value2) {
    }

    public ClientOptions(String option1, String option2, String option3, String option4, boolean flag) {
        // The fields the short form lacks are passed as null strings and zeros.
        this(option1, option2, option3, option4, null, null, flag, 0, 0);
    }
}
