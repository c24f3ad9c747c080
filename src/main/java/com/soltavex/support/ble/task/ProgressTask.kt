package com.soltavex.support.ble.task

import com.soltavex.support.ble.link.LinkGlobalSetting

/**
 * A task that runs its steps on its own thread and reports to the listener on the main thread;
 * stop ends it after the current command and silences it.
 */
abstract class ProgressTask<T>(private val listener: OnProgressListener<T>) {
    @Volatile
    protected var isRunning = false
        private set
    private var startTime = 0L

    fun start() {
        if (isRunning) return
        isRunning = true
        startTime = System.currentTimeMillis()
        Thread({
            try {
                val result = run()
                if (isRunning) LinkGlobalSetting.post { if (isRunning) listener.onComplete(result); isRunning = false }
            } catch (e: Exception) {
                if (isRunning) LinkGlobalSetting.post { if (isRunning) listener.onStatusChanged(OnProgressListener.STATUS_FAILED, e); isRunning = false }
            }
        }, javaClass.simpleName).apply { isDaemon = true }.start()
    }

    fun stop() {
        isRunning = false
    }

    protected abstract fun run(): T

    protected fun progress(total: Int, finish: Int, bytes: Long) {
        val elapsed = maxOf(1L, System.currentTimeMillis() - startTime)
        val progress = Progress(total, finish, if (total == 0) 100 else finish * 100 / total, bytes * 1000 / elapsed)
        LinkGlobalSetting.post { if (isRunning) listener.onProgress(progress) }
    }
}
