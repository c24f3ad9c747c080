/*
 * Stateless helpers for Android screens and device data: string hashing, status-bar and
 * soft-keyboard layout tweaks, bitmap compression, screenshots and merging, camera, gallery and
 * crop intents, decimal and unit conversions, language and area-code lookups, notifications,
 * object-storage client setup and battery and gear conversions. The camera and crop helpers start
 * an activity and return the output Uri or File, which the caller must keep to read the result in
 * onActivityResult. getPhotoZoomResult then decodes that Uri, stores it through saveImageToGallery
 * and reports back on a worker thread. Persisted settings are read and written only through
 * SpUtils, and code.json in assets backs both area-code lookups.
 */
package com.obmerix.commonutils.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.CameraResult
import com.obmerix.commonutils.network.bean.AreaBean

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so each result depends only on the arguments, the platform and values stored
 * through SpUtils.
 */
object PublicUtils {

    /**
     * Empty input returns "" without hashing; otherwise the UTF-8 bytes are digested and every
     * byte becomes exactly two lowercase hex digits, so the result is always 32 characters long.
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string))
            return ""
        var md5: MessageDigest? = null
        try {
            md5 = MessageDigest.getInstance("MD5")
            val bytes = md5!!.digest(string.toByteArray())
            var result = ""
            for (b in bytes) {
                // Masking with 0xff maps signed bytes to 0..255: byte -1 gives "ff" and byte 10
                // gives "a", which the next lines pad to "0a".
                var tmp = Integer.toHexString(b.toInt() and 0xff)
                if (tmp.length == 1) {
                    tmp = "0$tmp"
                }
                result += tmp
            }
            return result

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }

    }

    @SuppressLint("HardwareIds")
    fun getUniqueId(context:Context):String{
        // ANDROID_ID and Build.SERIAL are joined before hashing, so a change in either one yields
        // a different id.
        return md5(Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)+Build.SERIAL)
    }

    /**
     * 沉浸状态栏
     *
     * @param context
     * @param view
     */
    fun setStatusBarView(context: Activity, view: View) {
        // Translucent status lets the content draw under the status bar; the given view is then
        // sized to the bar height to act as a spacer. Its parent must accept
        // LinearLayout.LayoutParams.
        context.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val mLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context))
        view.layoutParams = mLayoutParams
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        // getIdentifier returns 0 when the dimen is not found, and the method then returns a
        // height of 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    /**
     * 软键盘弹出时调整 ScrollView 的底部边距，让其根据可见区域大小进行伸缩
     * @param
     */
    fun scrollViewSlidingConflict(activity: Activity, scrollView: ScrollView) {
        // Each call adds one more global-layout listener to the decor view. The ScrollView's
        // layoutParams must be LinearLayout.LayoutParams, otherwise the cast below throws.
        val rootView = activity.window.decorView
        //得到整个布局的大小改变监听
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            // With a root height of 2340 px and a visible frame whose bottom is 1500, softViewH is
            // 840, and the ScrollView gets an 840 px bottom margin; once the keyboard closes the
            // bottom returns close to the root height and the margin shrinks again.
            val rect = Rect()
            //获取当前窗体界面中可见部分
            rootView.getWindowVisibleDisplayFrame(rect)
            //计算出被遮挡部分的高度
            val softViewH = rootView.rootView.height - rect.bottom
            val scrollLayoutParams = scrollView.layoutParams as LinearLayout.LayoutParams
            // Only a change is laid out again: an unconditional requestLayout here starts the next
            // layout pass, which calls this listener again, without end.
            if (scrollLayoutParams.bottomMargin != softViewH) {
                scrollLayoutParams.setMargins(0, 0, 0, softViewH)
                //重新布局
                scrollView.requestLayout()
            }
        }
    }

    /**
     * 将状态栏设置成亮色且字体为深色
     */
    fun setAndroidNativeLightStatusBar(activity: Activity, dark: Boolean) {
        // Below API 23 nothing happens. Each branch assigns systemUiVisibility rather than OR-ing
        // into it, so any flags set earlier on the decor view are cleared; dark = true asks for
        // dark status-bar icons.
        if (Build.VERSION.SDK_INT >= 23) {//23是 6.0
            val decor = activity.window.decorView
            if (dark) {
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    /**
     * 质量压缩方法
     */
    fun comp(image: Bitmap?): Bitmap? {
        // Null input skips both compress calls, leaves the buffer empty, decodes to null and
        // returns null. The 1 MB test uses integer kilobytes, so only data of at least 1025 KB is
        // re-encoded at quality 50.
        val baos = ByteArrayOutputStream()
        image?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        if (baos.toByteArray().size / 1024 > 1024) { //判断如果图片大于1M,进行压缩
            baos.reset() //重置baos即清空baos
            image?.compress(Bitmap.CompressFormat.JPEG, 50, baos) //这里压缩50%，把压缩后的数据存放到baos中
        }
        // A fresh stream is needed for each decode because the bounds pass consumes the first one.
        val isBm = ByteArrayInputStream(baos.toByteArray())
        val newOpts = BitmapFactory.Options()
        //开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
        // outHeight; bitmap is assigned again below.
        var bitmap = BitmapFactory.decodeStream(isBm, null, newOpts)
        newOpts.inJustDecodeBounds = false
        val w = newOpts.outWidth
        val h = newOpts.outHeight
        val hh = 800f //这里设置高度为800f
        val ww = 480f //这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1 //be=1表示不缩放
        // Only the longer side sets the ratio: 1920x1080 gives be = (1920 / 480).toInt() = 4, and
        // 1080x1920 gives (1920 / 800).toInt() = 2. A square image, or one within the limit, keeps
        // be = 1.
        if (w > h && w > ww) { //如果宽度大的话根据宽度固定大小缩放
            be = (newOpts.outWidth / ww).toInt()
        } else if (w < h && h > hh) { //如果高度高的话根据高度固定大小缩放
            be = (newOpts.outHeight / hh).toInt()
        }
        if (be <= 0) be = 1
        // BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 3 decodes at
        // half size; RGB_565 stores 2 bytes per pixel and drops alpha.
        newOpts.inSampleSize = be //设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        val isBm2 = ByteArrayInputStream(baos.toByteArray())
        bitmap = BitmapFactory.decodeStream(isBm2, null, newOpts)
        //压缩好比例大小后再进行质量压缩
        return compressImage(bitmap)
    }

    /**
     * 质量压缩
     */
    private fun compressImage(image: Bitmap?): Bitmap? {
        // Re-encodes the whole image at quality 100, 90, 80 and so on until it is at most 100 KB
        // in integer kilobytes or quality reaches 0. Example: 300 KB at 100, 180 KB at 90, then 95
        // KB at 80 stops the loop.
        if (image == null) return null
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos) //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        var options = 100
        while (baos.toByteArray().size / 1024 > 100 && options > 0) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset() //重置baos即清空baos
            options -= 10 //每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos) //这里压缩options%，把压缩后的数据存放到baos中
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中
        val isBm = ByteArrayInputStream(baos.toByteArray())
        //把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null)
    }

    /**
     * The pattern always gives at least one integer digit and exactly two decimals, e.g. 3.14159
     * gives "3.14" and 0.5 gives "0.50". DecimalFormat uses the default locale's symbols and
     * half-even rounding.
     */
    fun doubleRetainTwo(d: Double): String? = DecimalFormat("######0.00").format(d)

    /**
     * Same as doubleRetainTwo but with one decimal, e.g. 2.0 gives "2.0".
     */
    fun doubleRetainOne(d: Double): String? = DecimalFormat("######0.0").format(d)

    fun kilometerToMile(value: String): String =
        doubleRetainTwo((value.toDouble() * 0.621371192237)) ?: "0"

    /**
     * Null, "" and strings such as "-1" or "1.5" give false; only one or more ASCII digits give
     * true.
     */
    fun isNumber(str: String?) = str?.matches("[0-9]+".toRegex()) ?: false


    /**
     * 获取本地软件版本号或名称
     */
    fun getVersionInfo(context: Context, type: Int): String? {
        var info: PackageInfo? = null
        val manager = context.packageManager
        try {
            info = manager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return when (type) {
            1 -> {
                info!!.versionCode.toString() + ""
            }
            2 -> {
                info!!.versionName
            }
            else -> {
                null
            }
        }
    }

    /**
     * 获取一个文件
     *
     * @param isShoot
     * true获取的是视频文件 ，false 为图片文件
     * @return
     */
    private fun getFileName(activity: Activity, isShoot: Boolean): File {
        // 创建文件夹
        val fileParent = activity.externalCacheDir
        val file = File(fileParent, "bicycle")
        if (!file.exists()) {
            file.mkdir()
        }
        return File(file, getPhotoFileName(isShoot))
    }

    /**
     * 获取文件名称，日期+后缀
     *
     * @param isShoot
     * true为获取视频文件，false获取图片文件
     * @return
     */
    private fun getPhotoFileName(isShoot: Boolean): String {
        // The name is a quoted literal prefix followed by year, month, day, an underscore and
        // hour, minute, second. Two calls within the same second therefore give the same name.
        val date = Date(System.currentTimeMillis())
        val format = SimpleDateFormat(
            if (isShoot)
                "'VIDEO'_yyyyMMdd_HHmmss"
            else "'IMG'_yyyyMMdd_HHmmss"
        )
        return format.format(date) + if (isShoot) ".mp4" else ".jpg"
    }

    /**
     * 调用相机拍摄视频，时长限制10秒
     *
     * @param activity
     * @param code
     */
    fun startShoot(activity: Activity, code: Int): Uri? {
        val file = getFileName(activity, true)
        val cameraUri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraUri = Uri.fromFile(file)
        } else {
            cameraUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".provider",
                file
            )
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // EXTRA_DURATION_LIMIT is in seconds, so recording is capped at 10 s.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        // Every activity that can handle the capture intent gets read and write access, so
        // whichever camera app the user picks can write to the content Uri.
        val resInfoList = activity.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            activity.grantUriPermission(
                packageName, cameraUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        activity.startActivityForResult(intent, code)
        // The caller keeps this Uri and reads the video from it once the result for code arrives.
        return cameraUri
    }

    /**
     * 调用相机拍摄相片
     *
     * @param activity
     * @param requestCode
     */
    fun startCameraPicCut(activity: Activity, requestCode: Int): File {
        // 调用系统的拍照功能

        val file = getFileName(activity, false)
        val cameraUri: Uri

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraUri = Uri.fromFile(file)
        } else {
            cameraUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".provider",
                file
            )
        }

        // 设置照片的输出途径
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)

        val resInfoList = activity.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            activity.grantUriPermission(
                packageName, cameraUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        activity.startActivityForResult(intent, requestCode)
        // The caller gets the File rather than the Uri and reads the photo from this path once the
        // result for requestCode arrives.
        return file
    }

    /**
     * 打开相册
     */
    fun startImageCapture(activity: Activity, requestCode: Int) {
        // ACTION_PICK on the external image collection; the picked image comes back as the result
        // Intent's data Uri.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 剪裁
     *
     * @param activity
     * @param uri
     * @param code
     * @return
     */
    fun startPhotoZoom(activity: Activity, uri: Uri, code: Int): Uri? {
        // An activity must handle this action string, otherwise startActivityForResult throws
        // ActivityNotFoundException. The extras ask for a square 150x150 crop.
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本判断
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//uri权限
        }
        intent.setDataAndType(uri, "image/*")
        // 设置裁剪
        intent.putExtra("crop", "true")
        intent.putExtra("scale", true)
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150)
        intent.putExtra("outputY", 150)
        // return-data asks for the cropped bitmap in the result extras as well as the output Uri.
        intent.putExtra("return-data", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        val newUri: Uri?
        if (Build.VERSION.SDK_INT >= 30) {
            val photoFileName = getPhotoFileName(false)
            //_display_name为文件名，mime_type 为文件格式,
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            newUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri)
        } else {
            val path = activity.externalCacheDir?.absolutePath
            val file = File("$path/${System.currentTimeMillis()}.jpg")
            newUri = Uri.fromFile(file)
            intent.putExtra("output", newUri)
        }

        activity.startActivityForResult(intent, code)
        return newUri
    }

    /**
     * 保存图片进相册
     *
     * @param context
     * @param bmp
     * @return
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap?): String? { // 首先保存图片
        // The JPEG is written at quality 100 into the same cache subfolder the camera helpers use,
        // under a millisecond-based name.
        val fileParent = context.externalCacheDir
        val appDir = File(fileParent, "bicycle")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // null is returned if the file could not be written.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        try {
            FileOutputStream(file).use { fos ->
                bmp?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        // 其次把文件插入到系统图库
        try {
            // A failure to copy into the media store is only logged; the cache path is still
            // returned.
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                file.absolutePath, fileName, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // 最后通知图库更新
        context
            .sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
        // The return value is the cache-file path, not a media-store Uri.
        return file.absolutePath
    }

    /**
     * sdk>=23时，调用WRITE_SETTINGS将出错
     *
     * @param
     */
    fun openWriteSettings(activity: Activity, doAnything: () -> Unit) {
        // From API 23 without the write-settings grant, the settings screen opens with request
        // code 200 and doAnything is not run; the caller must check again after returning. In
        // every other case doAnything runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                val uri = Uri.parse("package:" + activity.packageName)
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityForResult(intent, 200)
            } else doAnything.invoke()
        } else
            doAnything.invoke()
    }


    /**
     * 获取当前屏幕的宽
     *
     * @param context
     * @return 屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        // Width in pixels of the default display in its current orientation.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 提供（相对）精确的加法运算。
     */
    fun add(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).add(BigDecimal(v2.toString())).toDouble()

    /**
     * 提供（相对）精确的减法运算。
     */
    fun sub(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toDouble()

    /**
     * 提供（相对）精确的乘法方法
     */
    fun mul(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).toDouble()

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，精确到
     * 小数点以后2位，以后的数字四舍五入。
     */
    fun divide(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).divide(BigDecimal(v2.toString()), 2, BigDecimal.ROUND_HALF_UP).toDouble()


    /** 获取支持的语言list  */
    fun getLanguageArray() = arrayOf("zh", "en", "fr", "ja", "ko", "pt", "it", "es", "de")

    /**
     * Only the language code is returned, e.g. "zh" for any Chinese region.
     */
    fun getSystemLanguage(): String = Locale.getDefault().language

    /**
     * A stored "language" value wins. Otherwise the system language is used when it is in
     * getLanguageArray, so a system "ru" gives "en".
     */
    fun getCurrentLanguage(): String {
        val systemLanguage = getSystemLanguage()
        val language = SpUtils.getStringNotSp("language")
        return if (TextUtils.isEmpty(language)) {
            if (getLanguageArray().contains(systemLanguage)) systemLanguage else "en"
        } else
            language!!
    }

    fun setFont(context: Context, view: View?, str: String) {
        // Loads assets/fonts/<str>.ttf on every call; Typeface.createFromAsset throws when the
        // asset is missing. Any TextView, subclasses included, gets the typeface; other views and
        // null are left unchanged.
        val mTexeType: Typeface = Typeface.createFromAsset(context.assets, "fonts/$str.ttf")
        when (view) {
            is TextView -> view.typeface = mTexeType
            is EditText -> view.typeface = mTexeType
            is Button -> view.typeface = mTexeType
            is CheckBox -> view.typeface = mTexeType
        }
    }

    private fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


    /**
     * Send a notification.
     */
    fun sendNotification(context: Context, title: String, content: String, appIcon: Int) {

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // From Android O, the notification only shows if a channel with id "push" already exists.
        val builder = NotificationCompat.Builder(context, "push")
            .setSmallIcon(appIcon)
            .setTicker(title)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setContentText(content)
            .setAutoCancel(true)
            .setSound(soundUri)
        // The fixed id means each new notification replaces the previous one.
        getNotificationManager(context).notify(100000, builder.build())
    }

    /**
     * Lines are appended without their line breaks. An IOException is only logged, and whatever
     * was read so far, or "", is returned.
     */
    fun getAssetsJSON(fileName: String, context: Context): String {
        // 获得assets资源管理器
        val sb = StringBuilder()
        try {
            val assetsManager: AssetManager = context.assets
            // 使用IO流读取json文件内容
            BufferedReader(InputStreamReader(assetsManager.open(fileName))).use { br ->
                var str: String?
                while (br.readLine().also { str = it } != null) {
                    sb.append(str)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * Resolves drawable flag_<locale in lower case>, so "CN" looks up flag_cn. A missing name
     * gives id 0, and ContextCompat.getDrawable then throws Resources.NotFoundException.
     */
    fun getDrawable(context: Context, locale: String) = ContextCompat.getDrawable(
        context, context.resources.getIdentifier("flag_${locale.lowercase(Locale.ROOT)}", "drawable", context.packageName)
    )

    fun hideSoftInput(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When the input method is not active there is nothing to hide, and the call is skipped.
        if (imm.isActive)
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)

    }

    /**
     * Focus is requested at once, but the keyboard is shown after time milliseconds on the Timer's
     * background thread; cancelling inside run ends that thread after the single run.
     */
    fun showSoftInput(edit: EditText, time: Int) {
        edit.isFocusable = true
        edit.isFocusableInTouchMode = true
        edit.requestFocus()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val imm = edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edit, 0)
                timer.cancel()
            }
        }, time.toLong())
    }

    /**
     * The captured height is the display height plus the status-bar inset when that still fits in
     * the decor view. For example, display 2200, inset 80 and decor 2340 give 2280; otherwise the
     * display height alone is used.
     */
    fun screenshot(context: Activity): Bitmap {
        // 获取根视图
        val rootView = context.window.decorView
        // 构建绘图缓存
        rootView.buildDrawingCache()

        //获取屏幕宽和高
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val statusBarHeight = rect.top

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val package_w = outMetrics.widthPixels
        val package_h = outMetrics.heightPixels
        // 传入参数获取屏幕截图
        rootView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(
            rootView.drawingCache,
            0, 0, package_w,
            if (package_h + statusBarHeight <= rootView.height) package_h + statusBarHeight else package_h
        )
        // The drawing cache is released once the bitmap has been created from it.
        rootView.destroyDrawingCache()
        return bitmap
    }

    /**
     * @param topBitmap   上图bitmap
     * @param bottomBitmap 下图bitmap
     * @param isBaseMax  拼接后的图宽度是否和最大的那个图一样，true表示和topBitmap、bottomBitmap的较大的那个一样，false表示和较小的那个一样
     * @return
     */
    fun mergeBitmap(topBitmap: Bitmap?, bottomBitmap: Bitmap?, isBaseMax: Boolean): Bitmap? {
        // Null or recycled input on either side is logged and returns null.
        if (topBitmap == null || topBitmap.isRecycled
            || bottomBitmap == null || bottomBitmap.isRecycled
        ) {
            Log.i("=====", "topBitmap=" + topBitmap + ";bottomBitmap=" + bottomBitmap)
            return null
        }
        var _topBitmap: Bitmap = topBitmap
        var _bottomBitmap: Bitmap = bottomBitmap
        // width is always one of the two input widths. With a top width of 1080 and a bottom width
        // of 720, isBaseMax true gives 1080 and false gives 720; so at most one bitmap differs and
        // needs scaling in the next step.
        val width: Int = if (isBaseMax) {
            if (_topBitmap!!.width > _bottomBitmap!!.width) _topBitmap.width else _bottomBitmap.width
        } else {
            if (_topBitmap!!.width < _bottomBitmap!!.width) _topBitmap.width else _bottomBitmap.width
        }
        //不等于width的，需要缩放至width
        if (_topBitmap.width != width) _topBitmap = Bitmap.createScaledBitmap(_topBitmap, width, (1f *
                _topBitmap.height / _topBitmap.width * width).toInt(), false) else if (_bottomBitmap.width != width) {
            // Scaling keeps the aspect ratio: a 720x400 bottom scaled to width 1080 becomes
            // 1080x600.
            _bottomBitmap = Bitmap.createScaledBitmap(_bottomBitmap, width, (1f * _bottomBitmap.height /
                    _bottomBitmap.width * width).toInt(), false)
        }
        //分配内存
        val bitmap = Bitmap.createBitmap(
            width, _topBitmap.height + _bottomBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        //画布合并图片       创建一个画布
        val canvas = Canvas(bitmap)
        //src 和 dst 实际上是 Rect实例。使用 Rect(int left, int top, int right, int bottom)
        val top_src = Rect(0, 0, _topBitmap.width, _topBitmap.height)
        val bottom_src =
            Rect(0, 0, _bottomBitmap.width, _bottomBitmap.height)
        // The bottom image's destination starts at the top image's height, so the two never
        // overlap.
        val top_dst = Rect(0, 0, width, _topBitmap.height)
        val bottom_dst =
            Rect(0, _topBitmap.height, width, _topBitmap.height + _bottomBitmap.height)
        canvas.drawBitmap(_topBitmap, top_src, top_dst, null)
        canvas.drawBitmap(_bottomBitmap, bottom_src, bottom_dst, null)

        return bitmap
    }

    /**
     * 根据手机分辨率  dp转 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * code.json is parsed as a JSONArray first, and only JSONException is caught; Gson then maps
     * it to AreaBean items. The first item whose non-empty code equals phoneCode supplies the
     * locale, and "CN" is used when nothing matches or that locale is null.
     */
    fun areaCodeToDrawable(context: Context, phoneCode: String): Drawable? {
        var locale: String? = "CN"
        try {
            val jsonArray = JSONArray(getAssetsJSON("code.json", context))
            val result = Gson().fromJson<List<AreaBean>>(
                jsonArray.toString(),
                object : TypeToken<List<AreaBean?>?>() {}.type
            )
            for (item in result) {
                if (TextUtils.isEmpty(item.code))
                    continue
                if (item.code == phoneCode) {
                    locale = item.locale
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return getDrawable(context, locale ?: "CN")
    }

    /**
     * Same lookup as areaCodeToDrawable, but it returns the zh name when getCurrentLanguage is
     * "zh" and the en name otherwise. It returns "" when nothing matches or the chosen name is
     * null.
     */
    fun areaCodeToName(context: Context, phoneCode: String): String? {
        var phoneCodeToName: String? = ""
        try {
            val jsonArray = JSONArray(getAssetsJSON("code.json", context))
            val result = Gson().fromJson<List<AreaBean>>(
                jsonArray.toString(),
                object : TypeToken<List<AreaBean?>?>() {}.type
            )
            for (item in result) {
                if (TextUtils.isEmpty(item.code))
                    continue
                if (item.code == phoneCode) {
                    phoneCodeToName = (if (getCurrentLanguage() == "zh") item.zh else item.en) ?: phoneCodeToName
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return phoneCodeToName
    }

    /**
     * 读取相册或相机返回的图片并保存，回调图片路径和图片
     *
     * @param context
     * @param uri
     */
    fun getPhotoZoomResult(context: Context, uri: Uri?, listener: OnCameraListener) {
        // Runs on a new thread, and listener.success is called on that thread, so UI work must be
        // posted to the main thread. If decoding fails, bitmap stays null and is still passed to
        // saveImageToGallery.
        Thread {
            val mContentResolver: ContentResolver = context.contentResolver
            var bitmap: Bitmap? = null
            try {
                bitmap = MediaStore.Images.Media.getBitmap(mContentResolver, uri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val filePath = saveImageToGallery(context, bitmap)
            listener.success(CameraResult(filePath, bitmap))
        }.start()
    }

    /**
     * 初始化OSS
     */
    fun getOss(context: Context, listener: OnInitOssListener) {
        // The client is built on a new thread and handed to listener.success on that thread, using
        // the keys and endpoint from Configuration.
        Thread {
            val credentialProvider = OSSPlainTextAKSKCredentialProvider(
                Configuration.OSS_ACCESS_KEY_ID,
                Configuration.OSS_ACCESS_KEY_SECRET
            )
            val conf = ClientConfiguration()
            conf.connectionTimeout = 30 * 1000 // 连接超时
            conf.socketTimeout = 30 * 1000 // socket超时
            conf.maxConcurrentRequest = 5 // 最大并发请求数
            conf.maxErrorRetry = 2 // 失败后最大重试次数
            listener.success(OSSClient(context, Configuration.getOssEndpoint(), credentialProvider, conf))
        }.start()
    }

    /**
     * 获取字号的比例
     * 正常字体是比例1，大号字体是1.25，依次增加
     * @return 比例系数
     */
    fun getFontScale(): Float {
        // The stored index steps by 0.25: 0 gives 1.0, 1 gives 1.25 and 2 gives 1.5.
        return 1 + SpUtils.getIntNotSp("sp_current_index_font_size") * 0.25f
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        // Rounds to the nearest sp: 42 px at scaledDensity 3.0 gives 14 + 0.5, truncated to 14.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    fun isEmpty(str: String?): Boolean = str == null || TextUtils.isEmpty(str)

    /**
     * Empty or unparsable input gives 0, e.g. "12a" or "2147483648", which overflows Int; parse
     * failures are logged.
     */
    fun getIntValue(str: String): Int {
        try {
            if (!TextUtils.isEmpty(str)) {
                return str.toInt()
            }
        } catch (e: Exception) {
            Log.e("getIntValue", e.message.toString())
        }
        return 0
    }

    /**
     * Same contract as getIntValue for doubles: empty or unparsable input gives 0.0.
     */
    fun getDouble(str: String): Double {
        try {
            if (!TextUtils.isEmpty(str)) {
                return str.toDouble()
            }
        } catch (e: Exception) {
            Log.e("getIntValue", e.message.toString())
        }
        return 0.0
    }

    /**
     * 将缓存的设备信息中从 startStr 到 endString 之间的内容替换为 startStr + values
     */
    fun upDataDeviceInfo(startStr: String, endString: String, values: String) {

        // Example: the cache "a=1;b=2;c=3" with startStr "b=", endString ";" and values "9"
        // becomes "a=1;b=9;c=3". endString is searched from startIndex, and replace changes every
        // occurrence of the old segment, not just the first. Nothing is written when the cache is
        // null, empty or lacks startStr.
        SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())?.let {
            if (it.isNotEmpty()) {
                if (it.contains(startStr)) {
                    val startIndex = it.indexOf(startStr)
                    val endIndex = it.indexOf(endString, startIndex)
                    val oldStr = it.substring(startIndex, endIndex)
                    val newStr = it.replace(oldStr, startStr + values)
                    SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), newStr)
                    Log.i("CommonViewModel", "缓存更新了：$newStr")
                }
            }
        }

    }

    /**
     * Each byte becomes two upper-case hex digits separated by single spaces, so [0x0A, 0xFF]
     * gives "0A FF"; an empty array gives "".
     */
    fun toString(bytes: ByteArray): String {

        val result = StringBuilder()
        val len = bytes.size
        for (i in 0 until len) {
            val str = Integer.toHexString(bytes[i].toInt() and 0xff)
            if (str.length == 1) {
                result.append('0')
            }

            result.append(str)

            if (i != len - 1) {
                result.append(" ")
            }
        }
        return result.toString().uppercase()
    }

    /**
     * Each denied permission maps to one label for its group. The contains check adds each label
     * once, joined by commas without spaces, and permissions outside these groups add nothing.
     */
    fun getDeniedPermissionsStr(context: Context, deniedList: MutableList<String>): String {
        val stringBuilder = StringBuilder()
        deniedList.forEach {
            when (it) {
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> if (!stringBuilder.contains(
                        context.getString(
                            R.string.public_module_location_information
                        )
                    )
                ) stringBuilder.append(if (stringBuilder.isEmpty()) context.getString(R.string.public_module_location_information) else ",${context.getString(R.string.public_module_location_information)}")

                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN -> if (!stringBuilder.contains(
                        context.getString(
                            R.string.public_module_discover_and_connect_to_nearby_devices
                        )
                    )
                ) stringBuilder.append(if (stringBuilder.isEmpty()) context.getString(R.string.public_module_discover_and_connect_to_nearby_devices) else ",${context.getString(R.string.public_module_discover_and_connect_to_nearby_devices)}")

                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> if (!stringBuilder.contains(
                        context.getString(
                            R.string.public_module_storage
                        )
                    )
                ) stringBuilder.append(if (stringBuilder.isEmpty()) context.getString(R.string.public_module_storage) else ",${context.getString(R.string.public_module_storage)}")

                Manifest.permission.CAMERA -> if (!stringBuilder.contains(
                        context.getString(
                            R.string.public_module_camera_permissions
                        )
                    )
                ) stringBuilder.append(if (stringBuilder.isEmpty()) context.getString(R.string.public_module_camera_permissions) else ",${context.getString(R.string.public_module_camera_permissions)}")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Always three entries: CAMERA plus two storage permissions; from Android 13 both storage
     * entries are READ_MEDIA_IMAGES.
     */
    fun getPhotographPermission(): MutableList<String> {
        val list = mutableListOf<String>()
        list.add(Manifest.permission.CAMERA)
        list.add(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        )
        list.add(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return list
    }

    /**
     * 地图设定格式转换为地图收取
     */
    fun convertToJSON(input: String): String {
        // 判断是否包含换行符
        val processedInput = if (input.contains("\n")) {
            input.replace("\n", ",") // 替换换行符为逗号
        } else {
            input // 不需要替换
        }

        val lines = processedInput.split(",") // 按逗号分割
        val resultMap = mutableMapOf<String, Any>()

        for (line in lines) {
            val keyValue = line.split(":") // 按冒号分割
            if (keyValue.size == 2) {
                val key = keyValue[0].trim() // 去除前后空格
                val value = keyValue[1].trim() // 去除前后空格

                // 检查值是否包含 0x 格式并进行转换
                val parsedValue: Any = if (value.startsWith("0x")) {
                    value.substring(2).toLong(16) // 从 "0x" 格式转换为十进制
                } else {
                    value // 保留字符串
                }

                resultMap[key] = parsedValue // 添加到结果映射
            }
        }

        return JSONObject(resultMap).toString() // 将 Map 转换为 JSON 字符串
    }

    /**
     * Requires six two-digit hex groups. Each separator is checked on its own, so colons and
     * dashes may be mixed in one address.
     */
    fun checkMacAddressFormat(macAddress: String): Boolean {
        // 正则表达式检查 MAC 地址格式
        val regex = Regex("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$")
        return regex.matches(macAddress)
    }

    /**
     * Uses integer half of Configuration.DEVICE_FRONT_TOTAL: with a total of 3 the half is 1, so
     * gear 1 maps to 1 and gear 2 or 3 maps to 2.
     */
    fun frontGearSwitch(gear: Int): Int {
        return if (gear <= Configuration.DEVICE_FRONT_TOTAL / 2) {
            LogUtils.d("CommonViewModel", "当前前拨档位==>转换前：${gear}，转换后${1}")
            1
        } else {
            LogUtils.d("CommonViewModel", "当前前拨档位==>转换前：${gear}，转换后${2}")
            2
        }
    }

    /**
     * power / 1000 is read as volts, and each band is linear and meets its neighbours: 4.2 V gives
     * 100, 4.0 gives 80, 3.87 gives 60, 3.79 gives 40, 3.73 gives 20, 3.7 gives 15, 3.68 gives 10
     * and 3.5 gives 5. Example: 3950 gives 80 - 0.05 / 0.13 * 20 = 72.3, truncated to 72.
     */
    fun getDevicePowerPercentage(power: Int): Int {
        val voltage = power.toDouble() / 1000
        val level = when {
            4.0 < voltage && voltage <= 4.2 -> {
                // 4.0V - 4.2V
                (1 - (4.2 - voltage)) * 100
            }

            voltage > 4.2 -> {
                // 高于4.2V
                100.0
            }

            3.87 < voltage && voltage <= 4.0 -> {
                // 3.87V - 4.0V
                80 - (4 - voltage) / 0.13 * 20
            }

            3.79 < voltage && voltage <= 3.87 -> {
                // 3.79V - 3.87V
                60 - (3.87 - voltage) / 0.08 * 20
            }

            3.73 < voltage && voltage <= 3.79 -> {
                // 3.73V - 3.79V
                40 - (3.79 - voltage) / 0.06 * 20
            }

            3.7 < voltage && voltage <= 3.73 -> {
                // 3.70V - 3.73V
                20 - (3.73 - voltage) / 0.03 * 5
            }

            3.68 < voltage && voltage <= 3.7 -> {
                15 - (3.7 - voltage) / 0.02 * 5
            }

            3.5 < voltage && voltage <= 3.68 -> {
                // 3.50V - 3.68V
                10 - (3.68 - voltage) / 0.18 * 5
            }

            else -> {
                // 低于3.5V
                maxOf(0.0, 5 - (3.5 - voltage) * 5)
            }
        }
        return level.toInt()
    }

    /**
     * headGear 1 maps to 2, and every other value maps to 1.
     */
    fun getHeandGear(headGear: Int): Int {
        return if (headGear == 1) {
            2
        } else {
            1
        }
    }
}
