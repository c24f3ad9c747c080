package com.soltavex.support.ble.task

/** A task's reports, on the main thread. onStatusChanged reports a failure (STATUS_FAILED). */
interface OnProgressListener<T> {
    fun onProgress(progress: Progress)
    fun onStatusChanged(status: Int, e: Throwable?)
    fun onComplete(t: T)

    companion object {
        const val STATUS_FAILED = -1
    }
}
