/*
 * Shows a web guide page for a key in a window sized to 90% of the screen, unless the user has
 * turned reminders off for that key. The launch extras and the stored current device decide the
 * URL, so init and initView must run before loadData loads it. Links, SSL errors and image uploads
 * are handled inside the WebView. Page script can close the activity through a sticky
 * FINISH_ACTIVITY bus event. Back walks the web history unless a detailsKey forces a direct close.
 */
package com.obmerix.commonutils.view

import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_web_guide.*
import org.greenrobot.eventbus.Subscribe

/***
 * 功能描述：引导页面
 */

class GuideWebActivity : BaseActivity() {
    private var url = ""
    private var webKey = ""
    private var titleText = ""
    private var language = ""
    /**
     * Set by getUrl whenever detailsKey is non-empty; it makes back close the activity even when
     * the WebView has history.
     */
    private var isForcedFinish = false
    private var detailsKey = ""

    companion object {
        private const val TAG = "GuideWebActivity"
        const val HELP_KEY = "help"
        /**
         * The no-reminder flag is stored per webKey, so a key dismissed with web_not_reminder
         * returns here without launching, while other keys still open.
         */
        fun start(context: Context, webKey:String, title:String ,detailsKey:String = "") {
             val intent = Intent(context, GuideWebActivity::class.java)
            intent.putExtra("webKey", webKey)
            intent.putExtra("title", title)
            intent.putExtra("detailsKey", detailsKey)
            if (!SpUtils.getBooleanSp(SpUtils.GET_SP_NO_REMINDER(webKey))) {
                context.startActivity(intent)
            }
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_web_guide
    }

    override fun init() {
        webKey = intent.getStringExtra("webKey") ?: ""
        titleText = intent.getStringExtra("title") ?: ""
        detailsKey = intent.getStringExtra("detailsKey") ?: ""
    }

    /**
     * Stays OX when no current device is stored. It must be settled before getUrl runs, because it
     * is embedded in the query string.
     */
    var typeKey = "OX"
    override fun initView() {
        val json = SpUtils.getStringNotSp("current_device")
        if (!TextUtils.isEmpty(json)) {
            val deviceBean = Gson().fromJson(json, DeviceBean::class.java)
            if (deviceBean != null) {
                // Road bikes map to TX, and every other gears type maps to OX.
                if (DeviceUtil.checkGearsType(deviceBean.typeKey) == TypeVo.GearsType.RoadBIke) {
                    typeKey = "TX"
                } else {
                    typeKey = "OX"
                }
            }
        }
        PublicUtils.setAndroidNativeLightStatusBar(this, false)
        language = PublicUtils.getCurrentLanguage()
        // Built only after typeKey and language are set, since both go into the URL.
        url = getUrl(webKey)
        LogUtils.d("GuideWebActivityURL", url)
        val settings = web_view.settings
        settings.builtInZoomControls = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        loadData()

        val window = window
        window.setGravity(Gravity.CENTER)

        val lp = window.attributes
        val point = Point()
        getWindowManager().getDefaultDisplay().getSize(point)
        // Example: a 1080 by 2340 display gives a 972 by 2106 window, with integer division
        // dropping any fraction.
        lp.width = point.x * 9 / 10
        lp.height = point.y * 9 / 10
        window.attributes = lp
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_web)

    }

    override fun onBackPressed() {
        backWeb()
    }

    private fun backWeb() {
        if (web_view.canGoBack() && !isForcedFinish) {
            web_view.goBack() //goBack()表示返回WebView的上一页面
        } else {
            finish()
        }
    }

    override fun initListener() {
        web_close.setOnClickListener {
            finish()
        }
        web_not_reminder.setOnClickListener {
            // Stores the per-key flag that start checks, so later start calls for this webKey skip
            // the launch.
            SpUtils.putSp(SpUtils.GET_SP_NO_REMINDER(webKey), true)
            finish()
        }
        baseBackLayout.setOnClickListener {
            backWeb()
        }
    }

    private fun loadData(){
        // The loading dialog is dismissed when a page finishes loading or when an SSL error is
        // reported.
        RequestDialog.show(this@GuideWebActivity)
        web_title.text = titleText
        web_not_reminder.text = getString(R.string.personal_center_no_reminder)
        web_view.webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url ?: "")
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                RequestDialog.dismiss(this@GuideWebActivity)
                // Posted so the measure runs on a later pass of the UI thread, after this callback
                // returns.
                view?.post {
                    view.measure(0,0)
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                RequestDialog.dismiss(this@GuideWebActivity)
                val builder = AlertDialog.Builder(this@GuideWebActivity)
                // Not cancelable, so the user must pick continue or cancel and the handler gets
                // one of the two answers.
                builder.setCancelable(false)
                builder.setTitle(getString(R.string.public_module_hint))
                builder.setMessage(getString(R.string.public_module_ssl_error))
                builder.setPositiveButton(getString(R.string.public_module_continue_text), DialogInterface.OnClickListener { dialog, which ->
                    RequestDialog.show(this@GuideWebActivity)
                    // The loading dialog is shown again first because the load resumes, and
                    // onPageFinished will dismiss it.
                    handler?.proceed()
                    dialog.dismiss()
                })
                builder.setNegativeButton(getString(R.string.public_module_zl_set_qx), DialogInterface.OnClickListener { dialog, which ->
                    handler?.cancel()
                    dialog.dismiss()
                })
                val dialog = builder.create()
                dialog.show()
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // The callback is held until onActivityResult answers it. The chooser offers only
                // openable images and reports back with FILECHOOSER_RESULTCODE.
                mUploadCallbackAboveL = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("image/*")
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
                return true
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Only the help page copies the document title into titleTv.
                if (webKey == HELP_KEY){
                    titleTv.text = title
                }
            }
        }
        web_view.settings.javaScriptEnabled = true
        // Exposes JsInteration to page scripts as the object android, so the page can call
        // android.sendSuccess(...).
        web_view.addJavascriptInterface(JsInteration(), "android")
        web_view.loadUrl(url)
    }

    private fun getUrl(webKey: String): String {
        val url = when {
            webKey == "After-sales_maintenance" -> "${com.obmerix.commonutils.utils.Configuration.getWebBase()}sale.html?lang=$language"
            // Example: webKey help with detailsKey 7 and typeKey OX gives the web base followed by
            // list.html?lang=L&key=7&typeKey=OX; an empty detailsKey leaves the key parameter out.
            webKey == HELP_KEY -> "${com.obmerix.commonutils.utils.Configuration.getWebBase()}list.html?lang=$language${if (TextUtils.isEmpty(detailsKey))"" else "&key=$detailsKey"}&typeKey=$typeKey"
            else -> "${com.obmerix.commonutils.utils.Configuration.getApiBase()}msg.html?key=${webKey}&locale=${language}&typeKey=$typeKey"
        }
        // Applies to every webKey, not only help.
        if (!TextUtils.isEmpty(detailsKey)) {
            isForcedFinish = true
        }
        return url;
    }

    private var mUploadMessage
            : ValueCallback<Uri>? = null
    private var mUploadCallbackAboveL
            : ValueCallback<Array<Uri?>>? = null
    /**
     * Request code shared by the chooser launch and the check in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 101


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns early when no chooser callback is pending, so stray results with this code
            // are ignored.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return
            var result: Uri? = null
            if (data != null && resultCode == RESULT_OK) {
                result = data.data
            }
            // The array callback stored by onShowFileChooser is answered in
            // onActivityResultAboveL.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else mUploadMessage?.also {
                it.onReceiveValue(result)
                mUploadMessage = null
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadCallbackAboveL) {
            var results: Array<Uri?>? = null
            val dataString: String?
            val clipData: ClipData?
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    dataString = data.dataString
                    clipData = data.clipData
                    // A multiple selection arrives as clip data, and each item's URI fills the
                    // array in order.
                    if (clipData != null) {
                        results = arrayOfNulls(clipData.itemCount)
                        for (i in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(i)
                            results[i] = item.uri
                            Log.e("BaseActivity", "onActivityResultAboveL: " + results[i]?.path)
                        }
                    }
                    // A data string, when present, replaces any clip-data array with a one-element
                    // array.
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                    Log.e("BaseActivity", "onActivityResultAboveL: " + (results?.size ?: 0))
                }
            }
            // Answered with null when the user cancels or no data comes back, then cleared so the
            // next onShowFileChooser starts fresh.
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        }
    }

    class JsInteration {
        @JavascriptInterface
        fun sendSuccess(para: String) {
            // Posted sticky, so a CommonEvent subscriber that registers after the post still
            // receives it.
            BusUtils.postSticky(CommonEvent(CommonEvent.FINISH_ACTIVITY, null))
        }
    }

    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        if(event.type == CommonEvent.FINISH_ACTIVITY){
            finish()
        }
    }
}
