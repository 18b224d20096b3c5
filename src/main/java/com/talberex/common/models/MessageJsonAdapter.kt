/*
 * Converts Message to and from JSON. fromJson reads keys in any order into nullable locals and
 * skips unknown keys. It requires id, from, text and view to be present and non-null, while
 * dateMessage and conversationId may be absent or null. Because both optional constructor
 * parameters default to null, passing the locals straight to the constructor gives the same result
 * as leaving them out, so no defaults mask is needed. toJson writes the six keys in declaration
 * order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class MessageJsonAdapter(moshi: Moshi) : JsonAdapter<Message>() {
    /**
     * The positions of these names are the indices matched by the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "from", "dateMessage", "text", "conversationId", "view")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by both optional fields, date and conversationId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "date")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "view")

    override fun fromJson(reader: JsonReader): Message {
        reader.beginObject()
        var id: String? = null
        var userId: String? = null
        var date: String? = null
        var text: String? = null
        var conversationId: String? = null
        var view: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id throws here, while a missing id throws missingProperty after
                // the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("id", "id", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("userId", "from", reader)
                2 -> date = nullableStringAdapter.fromJson(reader)
                3 -> text = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("text", "text", reader)
                4 -> conversationId = nullableStringAdapter.fromJson(reader)
                // view must be a JSON boolean; a null value is rejected just like the other
                // required fields.
                5 -> view = booleanAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("view", "view", reader)
                -1 -> {
                    // Unknown keys are dropped with their whole value, so extra server fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required local still null means its key never appeared, and the error names both
        // the property and its JSON key.
        return Message(
            id = id ?: throw JsonUtil.missingProperty("id", "id", reader),
            userId = userId ?: throw JsonUtil.missingProperty("userId", "from", reader),
            date = date,
            text = text ?: throw JsonUtil.missingProperty("text", "text", reader),
            conversationId = conversationId,
            view = view ?: throw JsonUtil.missingProperty("view", "view", reader)
        )
    }

    override fun toJson(writer: JsonWriter, message: Message?) {
        // Null messages are refused; nullable values need the adapter wrapped with nullSafe().
        if (message == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, message.id)
        writer.name("from")
        stringAdapter.toJson(writer, message.userId)
        writer.name("dateMessage")
        nullableStringAdapter.toJson(writer, message.date)
        writer.name("text")
        stringAdapter.toJson(writer, message.text)
        writer.name("conversationId")
        nullableStringAdapter.toJson(writer, message.conversationId)
        writer.name("view")
        booleanAdapter.toJson(writer, message.view)
        writer.endObject()
    }

    override fun toString(): String {
        // Gives a fixed label naming Message.
        return StringBuilder(29).append("GeneratedJsonAdapter(").append("Message").append(')').toString()
    }
}
