/*
 * Variant of OnResultListener whose errors carry a text tip instead of an id.
 */
package com.obmerix.commonutils.network

interface OnResultStringListener<T> {
    fun onSuccess(result: T)
    fun onError(tips: String, e: Throwable?)
}
