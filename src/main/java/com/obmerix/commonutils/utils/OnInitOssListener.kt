package com.obmerix.commonutils.utils

import com.alibaba.sdk.android.oss.OSS

/** Receives the OSS client once it is built (on a worker thread). */
interface OnInitOssListener {
    fun success(oss: OSS)
}
