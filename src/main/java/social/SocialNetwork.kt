/*
 * These are lowercase network names; fromValue matches them through toString and returns FACEBOOK
 * for null or unrecognised input.
 */
package social

public enum class SocialNetwork(private val value: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromValue(value: String?): SocialNetwork {
            return SocialNetwork.values().firstOrNull { it.toString() == value } ?: FACEBOOK
        }
    }
}
