/*
 * Holds one result as data, an error message or a loading flag; each factory sets just one of them
 * and leaves the others at their defaults.
 */
package tech.jalvalor.core_sdk.network

import androidx.annotation.Keep

@Keep
data class DataState<T>(
    val data: T? = null,
    val error: String? = null,
    val loading: Boolean = false
) {

    companion object {

        fun <T> success(data: T): DataState<T> = DataState(data = data)

        fun <T> error(message: String): DataState<T> = DataState(error = message)

        fun <T> loading(): DataState<T> = DataState(loading = true)
    }
}
