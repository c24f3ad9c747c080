/*
 * Holds an optional success value and an optional integer error code.
 */
package com.obmerix.commonutils.network

data class MyResult<T>(val success: T? = null, val error: Int? = null)
