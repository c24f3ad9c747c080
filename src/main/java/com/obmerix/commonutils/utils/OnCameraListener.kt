package com.obmerix.commonutils.utils

import com.obmerix.commonutils.network.CameraResult

/** Receives the picture read back from the camera or album (on a worker thread). */
interface OnCameraListener {
    fun success(result: CameraResult)
}
