/*
 * Like MyResult, but the error is carried as text.
 */
package com.obmerix.commonutils.network

data class MyStringResult<T>(val success: T? = null, val error: String? = null)
