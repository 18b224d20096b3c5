/*
 * Names the notification kinds that a notification's type string can match; UNKNOWN covers
 * anything else.
 */
package com.talberex.common.models

enum class NotificationType {
    ADDTOLIST,
    MESSAGE,
    FOLLOW,
    LIKE,
    REJECTED,
    ACCEPTED,
    LINK,
    UNKNOWN
}
