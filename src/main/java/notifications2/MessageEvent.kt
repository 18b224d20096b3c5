package notifications2

import com.talberex.common.models.Message

class MessageEvent(val profileUserId: String? = null, val deleteMessageId: String? = null, val message: Message? = null)
