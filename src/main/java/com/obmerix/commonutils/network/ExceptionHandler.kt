/*
 * Turns server result codes and network exceptions into user feedback: event-bus posts, error
 * toasts and hint dialogs. onFailure checks codes in a fixed else-if chain, and every branch also
 * requires a non-null context, so a null context produces nothing. Unlisted codes, 105 and 202 do
 * nothing, and msg is never read. serviceError acts only when the throwable has a non-empty
 * message and the context is non-null.
 */
package com.obmerix.commonutils.network

import android.content.Context
import android.text.TextUtils
import com.obmerix.commonutils.R
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.PushBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

/**
 * 异常处理类
 */
object ExceptionHandler {

    /**
     * 接口状态值处理
     */
    fun onFailure(mContext: Context?, resultCode: Int, msg: String?) {
        // The branches are mutually exclusive. For example, code 204 with a context shows only the
        // expired-code toast and posts no event.
        if (resultCode == 101 && mContext != null) {
            // Codes 101 and 102 take the identical path: post CommonEvent(CommonEvent.LOG_OUT, null), then show the
            // expired-login toast.
            BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))
            Kit.showErrorToast(R.string.public_module_login_expired)
        } else if (resultCode == 102 && mContext != null) {
            BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))
            Kit.showErrorToast(R.string.public_module_login_expired)
        }else if (resultCode == 104 && mContext != null) {
            // Code 104 posts a CommonEvent with the literal type 9, not a named constant. Its
            // PushBean carries "1" plus a title and a body resolved from the context's string
            // resources, and no toast is shown.
            BusUtils.post(
                CommonEvent(
                    9, PushBean(
                        "1",
                        mContext.getString(R.string.log_in_remote_login_title),
                        mContext.getString(R.string.log_in_map_other_login_device)
                    )
                )
            )
        } else if (resultCode == 105 && mContext != null) {
            // 不做处理
        } else if (resultCode == 201 && mContext != null) {
            Kit.showErrorToast(R.string.public_module_missing_parameter)
        } else if (resultCode == 202 && mContext != null) {
            // 不做处理
        } else if (resultCode == 203 && mContext != null) {
            Kit.showErrorToast(R.string.public_module_data_already_exists)
        } else if (resultCode == 204 && mContext != null) {
            Kit.showErrorToast(R.string.log_in_code_expired)
        } else if (resultCode == 206 && mContext != null) {
            Kit.showErrorToast(R.string.log_in_register_request_error)
        } else if (resultCode == 500 && mContext != null) {
            Kit.showErrorToast(R.string.public_module_server_exception)
        } else if (resultCode == 20005 && mContext != null) {
          // Code 20005 is the only code shown as a dialog, which is built on the passed context
          // rather than shown as a toast through Kit.
          DialogUtils.hintDialog(mContext,mContext.getString(R.string.log_in_account_has_been_frozen))
        }
    }

    /**
     * 接口网络异常处理
     */
     fun serviceError(context: Context?, throwable: Throwable) {
        // The message is logged as-is under the tag "TAG" before the exception type is checked.
        val message = throwable.message
        // A throwable with a null or empty message is dropped silently, even if it is a timeout.
        if (!TextUtils.isEmpty(message) && message != null && context != null) {
            LogUtils.i("TAG", message)
            context.getString(R.string.public_module_request_error_text)
            // Only SocketTimeoutException and ConnectException produce a visible dialog, and both
            // show the same internet-error text. The remaining branches only look up a string.
            if (throwable is SocketTimeoutException) {
                DialogUtils.hintDialog(context,context.getString(R.string.log_in_internet_error))
            } else if (throwable is ConnectException) {
                DialogUtils.hintDialog(context,context.getString(R.string.log_in_internet_error))
            } else if (throwable is RuntimeException) {
                context.getString(R.string.log_in_internet_error)
            } else if (throwable is UnknownHostException) {
                context.getString(R.string.log_in_internet_error)
            } else if (throwable is UnknownServiceException) {
                context.getString(R.string.log_in_internet_error)
            }
        }
    }



}
