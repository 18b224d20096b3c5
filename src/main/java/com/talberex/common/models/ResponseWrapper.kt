package com.talberex.common.models

class ResponseWrapper<out T: Any>(
        val result: T? = null,
        val error: NetworkError? = null
) {

    /**
     * @property result[T]
     * @return 'result' forcé si succès.
     * @throws NullPointerException
     * */
    fun get(): T {
        return result!!
    }

    /**
     * @property result[T]
     * @return true si 'result' est non-null.
     * */
    val isSuccessful: Boolean
        get() = result != null
}
