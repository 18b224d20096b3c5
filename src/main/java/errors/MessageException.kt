/*
 * An exception carrying only a message, which it passes to BaseException.
 */
package errors

public class MessageException(message: String) : BaseException(message) {
    public companion object {
        public const val serialVersionUID: Long = 1L
    }
}
