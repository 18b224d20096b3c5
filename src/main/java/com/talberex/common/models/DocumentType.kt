/*
 * Document kinds; value is never stored, and UNKNOWN leaves it null.
 */
package com.talberex.common.models

enum class DocumentType(value: String? = null) {
    VIDEO("VIDEO"), PHOTO("PHOTO"), ARTICLE("ARTICLE"), LIST("LIST"), CONTEST("CONTEST"), UNKNOWN
}
