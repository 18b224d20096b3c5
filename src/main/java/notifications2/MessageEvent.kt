/*
 * Holds a profile user id, a message id and a message, each optional and null by default.
 */
package notifications2

import com.talberex.common.models.Message

class MessageEvent(val profileUserId: String? = null, val viewMessageId: String? = null, val message: Message? = null)
