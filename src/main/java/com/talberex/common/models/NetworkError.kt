/*
 * Holds a failed request's cause, code and raw body. defaultErrorMessage maps the cause to an Int
 * from Strings: timeouts and unknown hosts give connectionError, and every other cause gives
 * genericError. parseError reads the "message" field of errorMessage as JSON.
 */
package com.talberex.common.models

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import values.Strings

import org.json.JSONObject

class NetworkError(
    var throwable: Throwable? = null,
    val errorCode: Int,
    val errorMessage: String? = null
) {

    fun defaultErrorMessage(): Int {
        return when (throwable) {
            is SocketTimeoutException -> {
                Strings.connectionError
            }
            is UnknownHostException -> {
                Strings.connectionError
            }
            else -> {
                Strings.genericError
            }
        }
    }

    fun parseError(): String? {
        return try {
            // A null body, text that is not JSON or a missing "message" key all throw, and each
            // case is caught and returns null.
            val jObjError = JSONObject(errorMessage!!)
            jObjError.getString("message")
        } catch (e: Exception) {
            null
        }
    }
}
