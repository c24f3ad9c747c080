package com.soltavex.support.ble.core

import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One per session: enqueued tasks run one after another on a worker thread, and execute runs on
 * the caller's thread; both under one lock, so writes and reply matching never interleave.
 */
class Dispatcher : IDispatcher {
    private val lock = ReentrantLock()
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "ble-dispatcher").apply { isDaemon = true } }

    override fun enqueue(task: Runnable) {
        worker.execute { lock.withLock { task.run() } }
    }

    override fun <R> execute(block: () -> R): R = lock.withLock(block)
}
