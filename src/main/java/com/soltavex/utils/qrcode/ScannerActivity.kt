/*
 * Full-screen barcode scanner built on ZBarScannerView. The start method asks for the CAMERA
 * permission first and launches the screen only if it is granted, passing an optional title. The
 * lifecycle methods set up the beep player, the vibrator and the scanner view, and start or stop
 * the camera. A usable decode is broadcast on BusUtils as a SCAN_RETURN CommonEvent, and then the
 * screen closes. Callers get the scanned text from that event, not from an activity result.
 */
package com.soltavex.utils.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Vibrator
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.permissionx.guolindev.PermissionX
import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.qrcode.ViewFinderView
import com.obmerix.commonutils.qrcode.zbar.Result
import com.obmerix.commonutils.qrcode.zbar.ZBarScannerView
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils

class ScannerActivity : BaseActivity(), ZBarScannerView.ResultHandler {

    /**
     * Created in initView, so onResume, onPause and lightClick depend on initView having run.
     */
    private lateinit var zBarScannerView: ZBarScannerView
    private var titleStr: String? = null
    /**
     * Nullable so onDestroy can release it once and drop the reference. scanSuccessMusic uses a
     * safe call.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var vibrator: Vibrator

    override fun setLayoutViewId() = R.layout.activity_scanner
    override fun init() {
        mediaPlayer = MediaPlayer.create(this, R.raw.beep)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // If the caller passed no title, this is null and initView keeps the layout's own title.
        titleStr = intent.getStringExtra("title")
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this@ScannerActivity, false)
        val statusBarView = findViewById<View>(R.id.scanner_status_bar)
        PublicUtils.setStatusBarView(this@ScannerActivity, statusBarView)
        // This activity is the result handler, so decoded frames arrive in handleResult.
        zBarScannerView = ZBarScannerView(this, ViewFinderView(this), this@ScannerActivity)
        val container = findViewById<FrameLayout>(R.id.container)
        container.addView(zBarScannerView)
        // Optional custom title passed by the caller
        if (!PublicUtils.isEmpty(titleStr)) {
            val titleTv = findViewById<TextView>(R.id.title_tv)
            titleTv.text = titleStr
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        val scannerBackLayout = findViewById<LinearLayout>(R.id.scanner_back_layout)
        scannerBackLayout.setOnClickListener { finish() }

        val flashLightLayout = findViewById<LinearLayout>(R.id.flashlight_layout)
        flashLightLayout.setOnClickListener { lightClick() }
    }

    override fun initSubscribe() {
    }

    /**
     * Toggles the flash from its current state: off becomes on, and on becomes off.
     */
    private fun lightClick() {
        if (zBarScannerView.isFlashOn) {
            zBarScannerView.setFlash(false)
        } else {
            zBarScannerView.setFlash(true)
        }
    }
    override fun onResume() {
        super.onResume()
        zBarScannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        zBarScannerView.stopCamera()
        zBarScannerView.setFlash(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if(mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * Three outcomes are possible. An empty content or format closes the screen without posting
     * any event. A DATABAR format keeps the screen open and waits for the next frame. Any other
     * format, for example a QR_CODE with content "abc", plays the beep, posts "abc" and closes.
     */
    override fun handleResult(rawResul: Result?) {
        LogUtils.i(TAG, "\u626b\u63cf\u7ed3\u679c\u56de\u8c03 ===: Contents = " + rawResul?.contents + ", Format = " + rawResul?.barcodeFormat?.name)
        val contents = rawResul?.contents
        val type = rawResul?.barcodeFormat?.name

        if (PublicUtils.isEmpty(contents) || PublicUtils.isEmpty(type)) {
            finish()
        } else {
            if ("DATABAR" == type) {
                // DATABAR results are skipped; ask the scanner for another frame
                zBarScannerView.getOneMoreFrame()
            } else {
                // Plays the beep and a 200 ms vibration before the event is posted and the screen
                // closes.
                scanSuccessMusic();
                BusUtils.post(CommonEvent(CommonEvent.SCAN_RETURN, contents))
                finish()
            }
        }
    }

    private fun scanSuccessMusic() {
        mediaPlayer?.start();
        vibrator.vibrate(200);
    }

    companion object {
        const val TAG = "ScannerActivity"
        /**
         * If any permission is denied, the scanner is not opened, and a hint dialog names the
         * denied permissions instead.
         */
        fun start(activity: FragmentActivity, titleStr: String? = null) {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.CAMERA)
                    .request { allGranted, _, deniedList ->
                        if (allGranted) {
                            val intent = Intent(activity, ScannerActivity::class.java)
                            intent.putExtra("title", titleStr)
                            activity.startActivity(intent)
                        } else {
                            DialogUtils.hintDialog(activity, PublicUtils.getDeniedPermissionsStr(activity, deniedList))
                        }
                    }
        }
    }
}
