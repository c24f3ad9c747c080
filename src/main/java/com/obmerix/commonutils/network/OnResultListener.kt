/*
 * Success-or-error callback whose errors carry an integer id and an optional cause.
 */
package com.obmerix.commonutils.network

interface OnResultListener<T> {
    fun onSuccess(result: T)
    fun onError(id: Int, e: Throwable?)
}
