/*
 * Starts the system share and email flows by building implicit intents and wrapping each one in a
 * chooser that uses the caller's title. Text is sent as plain text. An image file is attached as a
 * stream: below API 24 it uses a file URI, and from API 24 on it uses a FileProvider content URI
 * with temporary read and write grants. Email opens a mailto URI for the given address.
 */
package com.obmerix.commonutils.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/** 分享工具类
 */
object ShareUtils {

    /**
     * 分享文本
     *
     * @param context
     * @param text
     * @param title
     */
    fun shareText(context: Context, text: String?, title: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }

        context.startActivity(Intent.createChooser(shareIntent, title))
    }

    /**
     * 分享图片
     *
     * @param context
     * @param path
     * @param title
     */
    fun shareImage(context: Context, path: String?, title: String?) {
        // File(path) throws NullPointerException when path is null.
        val imageFile = File(path)

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // From API 24, passing a file URI to another app throws FileUriExposedException, hence
            // the content URI branch.
            if (Build.VERSION.SDK_INT < 24) {
                putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile))
            } else {
                // The authority must match a FileProvider declared as the package name plus
                // .provider, or getUriForFile throws IllegalArgumentException.
                var contentUri: Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", imageFile)
                putExtra(Intent.EXTRA_STREAM, contentUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }

            // 分享图片
            type = "image/png"
        }

        context.startActivity(Intent.createChooser(shareIntent, title))
    }

    /**
     * 发邮件
     *
     * @param context
     * @param title
     * @param email
     */
    fun sendEmail(context: Context, title: String?, email: String?) {
        // ACTION_SENDTO with a mailto URI limits handlers to email apps; a null email becomes the
        // text null inside the URI.
        val intent = Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")), title)
        context.startActivity(intent)
    }
}
