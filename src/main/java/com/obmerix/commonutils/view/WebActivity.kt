/*
 * Shows web content in a WebView, picking the address from a key passed to start() or from a full
 * URL that overrides it. initView builds the URL with getUrl and calls loadData, which sets up the
 * clients, the read bar and the JavaScript bridge, then loads the page. When isRead is set, the
 * user must scroll near the bottom before the agree button turns on. Reading both agreement pages
 * posts an agreement event and closes the screen. Page file-chooser requests go to a system
 * picker, and the result comes back through onActivityResult into a stored callback.
 */
package com.obmerix.commonutils.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.gson.Gson
import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.HttpBean
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_web.*

import org.greenrobot.eventbus.Subscribe

/**
 * Two exits end the screen beyond the back key: a sticky FINISH_ACTIVITY event, which JsInteration
 * posts from page script, and the read_btn flow once both agreement pages are read.
 */
class WebActivity : BaseActivity() {

    companion object {
        const val HELP_KEY = "help"

        private const val TAG = "WebActivity"

        /**
         * Extra keys must match the ones init reads. Empty strings mean "not set": a non-empty
         * wholeUrl replaces the key-based URL, and a non-empty detailsKey turns on isForcedFinish.
         */
        fun start(context: Context, webKey: String, title: String,isRead: Boolean = false, detailsKey: String = "", wholeUrl: String = "") {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("webKey", webKey)
            intent.putExtra("title", title)
            intent.putExtra("isRead", isRead)
            intent.putExtra("detailsKey", detailsKey)
            intent.putExtra("wholeUrl", wholeUrl)
            context.startActivity(intent)
        }
    }

    /**
     * Built by getUrl in initView and in the read_btn handler; loadData may then replace it with
     * wholeUrl just before loading.
     */
    private var url = ""
    private var webKey_ = ""
    private var title_ = ""
    private var isRead_ = false
    /**
     * Set by read_btn: leaving the User_Agreement page sets isReadUserAgreement, and any other
     * page sets isReadPrivacyPolicy; once both are true the agreement is treated as accepted.
     */
    private var isReadPrivacyPolicy = false
    private var isReadUserAgreement = false
    private var language = ""
    private var detailsKey = ""
    private var wholeUrl = ""

    //回调类
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Held from onShowFileChooser until onActivityResult hands it the picked URIs; it is then set
     * to null so a later chooser can store a new one.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri?>>? = null
    /**
     * Request code that routes the picker result back in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 101
    /**
     * Set by getUrl whenever detailsKey is non-empty; backWeb then closes the screen instead of
     * stepping back through WebView history.
     */
    private var isForcedFinish = false //强制退出

    override fun setLayoutViewId(): Int {
        return R.layout.activity_web
    }

    override fun init() {
        // Missing extras fall back to empty strings or false, which the rest of the class treats
        // as "not set".
        webKey_ = intent.getStringExtra("webKey") ?: ""
        title_ = intent.getStringExtra("title") ?: ""
        isRead_ = intent.getBooleanExtra("isRead", false)
        detailsKey = intent.getStringExtra("detailsKey") ?: ""
        wholeUrl = intent.getStringExtra("wholeUrl") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, false)
        baseTitleView.isVisible = true
        language = PublicUtils.getCurrentLanguage()
        // getUrl puts language into the query string, so language has to be assigned before this
        // call.
        url = getUrl(webKey_)
        web_view.settings.builtInZoomControls = true
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        changeAppLanguage()
        loadData()

        // For the after-sales key, a guide screen is opened on top of this page.
        if (!TextUtils.isEmpty(webKey_) && webKey_ == "After-sales_maintenance") {
            //售后保养维护,打开引导页
            GuideWebActivity.start(this, EnumGuideWebKey.After_sales.name, getString(R.string.transmission_settings_after_sales_maintenance_lf_sh_wx))
        }
    }

    override fun onBackPressed() {
        backWeb()
    }

    /**
     * Shared by the hardware back key and the title-bar back button, so both behave the same.
     */
    private fun backWeb(){
        if (web_view.canGoBack() && !isForcedFinish) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun initListener() {
        baseBackLayout.setOnClickListener {
            backWeb()
        }

        // Switches between the two agreement pages. Example: opened on User_Agreement, the first
        // tap loads Use_Policy and sets isReadUserAgreement; the second tap finds webKey_
        // "Use_Policy", sets isReadPrivacyPolicy, so both flags are true: it posts
        // AGREE_TO_THE_AGREEMENT and finishes.
        read_btn.setOnClickListener {
            if (webKey_ == "User_Agreement") {
                url = getUrl("Use_Policy")
                title_ = getString(R.string.log_in_privacy_policy)
                webKey_ = "Use_Policy"
                isReadUserAgreement = true
            } else {
                url = getUrl("User_Agreement")
                title_ = getString(R.string.log_in_user_agreement)
                webKey_ = "User_Agreement"
                isReadPrivacyPolicy = true
            }

            if (isReadUserAgreement && isReadPrivacyPolicy) {
                BusUtils.post(CommonEvent(CommonEvent.AGREE_TO_THE_AGREEMENT))
                finish()
            } else {
                loadData()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadData() {
        // The progress dialog stays up until onPageFinished or onReceivedSslError dismisses it.
        RequestDialog.show(this)
        titleTv.text = title_
        read_btn.text = getString(R.string.log_in_agree_to_the_agreement)
        read_tv.text = getString(R.string.log_in_please_read_all)
        // The button starts disabled unless isReadUserAgreement is already true, so on the second
        // page of the User_Agreement-first path it stays enabled.
        if (isRead_) {
            read_layout.isVisible = true
            if (!isReadUserAgreement){
                read_btn.background = ContextCompat.getDrawable(this, R.drawable.selector_skip_grey_btn)
                read_btn.isEnabled = false
            }
        } else {
            read_layout.isVisible = false
        }

        // loadData runs again for each agreement page, so both clients are replaced with fresh
        // instances every time.
        web_view.setWebViewClient(object : WebViewClient() {
            // Returning true after loading the URL here keeps all link navigation inside this
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url ?: "")
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                RequestDialog.dismiss(this@WebActivity)

                // Posted so the view is laid out first. measure(0, 0) gives the content height to
                // compare with the visible height. Example: measuredHeight 2000 and height 800
                // turn the button on once scrollY goes past 1190, since 2000 - (800 + 1191) < 10.
                view?.post {
                    view.measure(0, 0)
                    val measuredHeight = view.measuredHeight
                    val height = view.height
                    if (measuredHeight <= height) {
                        read_btn.background = ContextCompat.getDrawable(this@WebActivity, R.drawable.login_btn_bg)
                        read_btn.isEnabled = true
                    } else {
                        web_view.setOnCustomScrollChangeListener { _, scrollY, _, _ ->
                            //注意:scrollY + height = measuredHeight为处于底端
                            if (measuredHeight - (height + scrollY) < 10) {
                                read_btn.background = ContextCompat.getDrawable(this@WebActivity, R.drawable.login_btn_bg)
                                read_btn.isEnabled = true
                            }
                        }
                    }
                }

            }

            // Asks the user before going on: Continue shows the progress dialog again and proceeds
            // with the load; the other button cancels it.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                RequestDialog.dismiss(this@WebActivity)
                val builder = AlertDialog.Builder(this@WebActivity)
                builder.setCancelable(false)
                builder.setTitle(getString(R.string.public_module_hint))
                builder.setMessage(getString(R.string.public_module_ssl_error))
                builder.setPositiveButton(getString(R.string.public_module_continue_text)) { dialog, _ ->
                    RequestDialog.show(this@WebActivity)
                    handler?.proceed()
                    dialog.dismiss()
                }
                builder.setNegativeButton(getString(R.string.public_module_zl_set_qx)) { dialog, _ ->
                    handler?.cancel()
                    dialog.dismiss()
                }
                builder.create().show()
            }
        })

        web_view.setWebChromeClient(object : WebChromeClient() {
            // Returning true tells the WebView the chooser is handled; the stored callback is
            // answered later in onActivityResultAboveL. Only images are offered.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri?>>?, fileChooserParams: FileChooserParams?): Boolean {
                mUploadCallbackAboveL = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                this@WebActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE)
                return true
            }

            // Only the help page takes its title from the loaded document; other pages keep
            // title_.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (webKey_ == HELP_KEY) {
                    titleTv.text = title
                }
            }
        })

        web_view.settings.javaScriptEnabled = true
        // Page scripts reach JsInteration through the global name "android".
        web_view.addJavascriptInterface(JsInteration(), "android")
        // The token query parameter is kept out of the log
        LogUtils.d("WebActivityURL", url.substringBefore("&token="))

        // The override comes after the log call, so the log shows the key-based URL, not the one
        // loaded.
        if (!TextUtils.isEmpty(wholeUrl)) {
            url = wholeUrl
        }

        web_view.loadUrl(url)
    }

    /**
     * Builds the address for a key. Example: HELP_KEY with no stored device and an empty
     * detailsKey gives list.html?lang=<language>&typeKey=OX; a stored device that checkGearsType
     * classes as RoadBIke gives typeKey=TX instead.
     */
    private fun getUrl(webKey: String): String {
        val url = when {
            webKey == "After-sales_maintenance" -> {
                "${com.obmerix.commonutils.utils.Configuration.getWebBase()}sale.html?lang=$language&token=${HttpBean.token}"
            }
            webKey == HELP_KEY -> {
                // A JSON device record; if it is empty or parses to null, typeKey falls back to
                // "OX".
                val devJson = SpUtils.getStringNotSp("current_device")
                val typeKey = if (TextUtils.isEmpty(devJson)) {
                    "OX"
                } else {
                    val device = Gson().fromJson<DeviceBean>(devJson, DeviceBean::class.java)
                    if (device != null) {
                        when (DeviceUtil.checkGearsType(device.typeKey)) {
                            TypeVo.GearsType.RoadBIke -> "TX"
                            else -> "OX"
                        }
                    } else {
                        "OX"
                    }
                }
                "${com.obmerix.commonutils.utils.Configuration.getWebBase()}list.html?lang=$language${if (TextUtils.isEmpty(detailsKey)) "" else "&key=$detailsKey"}&typeKey=$typeKey"
            }
            else -> "${com.obmerix.commonutils.utils.Configuration.getApiBase()}msg.html?key=$webKey&locale=$language"
        }
        // Side effect: any non-empty detailsKey makes back close the screen, whatever key is being
        // built.
        if (!TextUtils.isEmpty(detailsKey)) {
            isForcedFinish = true
        }
        // The token query parameter is kept out of the log
        LogUtils.d("TestDemo", url.substringBefore("&token="))

        return url
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage && null == mUploadCallbackAboveL) return
            // A cancelled pick or a missing intent gives a null result, which still goes to the
            // callback.
            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            // The array-based callback has priority; the single-Uri one is used only when it is
            // the one stored.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (mUploadMessage != null) {
                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null
            }
        }
    }

    /**
     * The callback is always answered, with null on cancel, because the WebView waits for that
     * answer before it can open another chooser.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE && this.mUploadCallbackAboveL != null) {
            var results: Array<Uri?>? = null
            val url: String?
            if (resultCode == Activity.RESULT_OK && data != null) {
                url = data.dataString
                val clipDataArr = data.clipData
                // Multiple selections arrive as clipData; a non-null dataString then replaces that
                // array with its single URI.
                if (clipDataArr != null) {
                    results = arrayOfNulls(clipDataArr.itemCount)
                    for (i in 0 until clipDataArr.itemCount) {
                        val item = clipDataArr.getItemAt(i)
                        results[i] = item.uri
                        Log.e("BaseActivity", "onActivityResultAboveL: ${results[i]?.path}")
                    }
                }
                if (url != null) {
                    results = arrayOf(Uri.parse(url))
                }
                Log.e("BaseActivity", "onActivityResultAboveL: ${results?.size}")
            }
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        }
    }

    /**
     * Being sticky, a FINISH_ACTIVITY event posted before this subscriber registers is still
     * delivered to it.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    /**
     * sendSuccess ignores its argument and only posts a sticky FINISH_ACTIVITY event, which closes
     * this screen through finish(event).
     */
    class JsInteration {

        @JavascriptInterface
        fun sendSuccess(para: String) {
            BusUtils.postSticky(CommonEvent(CommonEvent.FINISH_ACTIVITY))
        }
    }

}
