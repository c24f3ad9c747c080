/*
 * Callbacks reporting an OSS file download's start, success, or failure with an optional message.
 */
package com.obmerix.commonutils.utils.oss

interface OssFileDownloadListener {
    fun onStart()
    fun onSuccess()
    fun onFailure(errorMsg: String?)
}
