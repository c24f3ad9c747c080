/*
 * Takes tasks to run later, or runs a block and returns its result.
 */
package com.soltavex.support.ble.core

interface IDispatcher {
    fun enqueue(task: Runnable)
    fun <R> execute(block: () -> R): R
}
