/*
 * Document states; value is a constructor parameter only, null for UNKNOWN.
 */
package com.talberex.common.models

enum class DocumentStatus(value: String? = null) {
    POSTED("POSTED"), ANALYZE("ANALYZE"), PROCESSED("PROCESSED"), PUBLISHED("PUBLISHED"), REJECTED("REJECTED"),
    ERROR("ERROR"), EDITED("EDITED"), UNKNOWN
}
