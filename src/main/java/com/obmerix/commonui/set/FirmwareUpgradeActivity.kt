/*
 * Drives a firmware upgrade for one Bluetooth device. It asks the server for the newest firmware,
 * downloads the file, and streams it to the device over a BLE session with
 * TransmissionUpgradeTask. For some device versions, a second stage follows in which the device
 * passes data on to its accessory, and that stage's progress arrives through EventBus events. View
 * model results reach LiveData observers registered in initSubscribe, while the DeviceEvent and
 * CommonEvent subscribers react to connection changes and accessory progress. Shared flags such as
 * isDownloadFirmware, isStartUpgrade, isUpgradeSuccess, isHaveData and isHaveData_H tie these
 * callbacks together, and five CountDownTimers serve as watchdogs, a progress animation and a
 * version poll.
 */
package com.obmerix.commonui.set

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.session.SimpleSessionListener
import com.soltavex.support.ble.task.OnProgressListener
import com.soltavex.support.ble.task.Progress
import com.soltavex.support.ble.task.bike.TransmissionUpgradeTask
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonui.set.viewmodel.FirmwareUpgradeViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.BindSuccessDialog
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.OpenLocationUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.utils.scan.ScanUtils

import java.io.File
import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_firmware_upgrade.*

import org.greenrobot.eventbus.Subscribe

class FirmwareUpgradeActivity : BaseActivity() {
    /**
     * Posts the delayed finish after a cancel and the delayed completion after a deliberate
     * disconnect; onDestroy removes all its callbacks.
     */
    @JvmField
    val  handler = Handler()

    /**
     * Read from the intent in init; several handlers dereference it with !!, so the screen relies
     * on start being given a non-null bean.
     */
    @JvmField
    var deviceBean: DeviceBean? = null

    /**
     * Created by the first showStartDialog call and then reused, so its image and texts are fixed
     * by that first call.
     */
    var dialog: BindSuccessDialog? = null

    companion object {

        private const val TAG = "FirmwareUpgradeActivity"

        /**
         * Passes the bean as a Serializable extra under the same key that init reads back.
         */
        fun start(context: Context, deviceBean: DeviceBean?) {
            val intent = Intent(context, FirmwareUpgradeActivity::class.java).apply {
                putExtra("deviceBean", deviceBean)
            }
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_firmware_upgrade
    }

    override fun init() {
        // The cast is to a nullable type, so a missing extra yields null rather than an exception.
        deviceBean = intent.getSerializableExtra("deviceBean") as DeviceBean?
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        // If the update label resource is exactly the quoted literal, the name and label are
        // joined with no space; for any other text, one space separates them.
        var diever = "${if (resources.getString(R.string.transmission_settings_firmware_upgrade_update) == "升级") "" else " "}"
        // A null bean shows the text "null" before the label, because the string template turns
        // the nullable name into text.
        titleTv.text = "${deviceBean?.name}" + diever + resources.getString(R.string.transmission_settings_firmware_upgrade_update)

        deviceBean?.run {
            // Only the OXTwoBike gear type with deviceType "53" replaces the title; it then uses
            // Configuration.CUR_DEVICE_NAME_INSTRUCT, or a default string when that is empty.
            when (DeviceUtil.checkGearsType(typeKey)) {
                TypeVo.GearsType.OXTwoBike -> {
                    if (deviceType == "53") {
                      val   nametitle = if (TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_INSTRUCT)) {
                            resources.getString(R.string.transmission_settings_variable_speed_mode_ox_zb_title)
                        } else {
                            Configuration.CUR_DEVICE_NAME_INSTRUCT
                        }
                        titleTv.text = nametitle +
                                "${if (resources.getString(R.string.transmission_settings_firmware_upgrade_update) ==
                                        "升级"
                                    ) ""
                                else " "}" + resources.getString(
                            R.string.transmission_settings_firmware_upgrade_update)
                    }
                }
                else -> {

                }
            }
        }

        // The title bar menu becomes the refresh button whose click is handled in initListener.
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.logo_main_refresh)


        // ---------- 配件升级进度 5s
        timer_timer_accessory = object : CountDownTimer((5 * 1000).toLong(), 1000) {
            override fun onFinish() {
                progress_view.setValues(100, 100)
                progress_tv.text = "100"

                isStartUpgrade = false
                isUpgradeSuccess = true


                btn_download_update.isEnabled = true
                btn_download_update.text = getString(R.string.transmission_settings_firmware_upgrade_complete)
                activity_firmware_upgrade_tips.visibility = View.GONE

                isTimerGetVersion = true
                commonViewModel.getDeviceAllInfo(this@FirmwareUpgradeActivity, deviceBean!!, false)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division of the remaining time gives steps of 20: with 3500 ms left,
                // 3500/1000 is 3, so the bar shows (5 - 3) * 20 = 40.
                val progress = ((5 - millisUntilFinished / 1000).toInt()) * 20
                progress_view.setValues(100, progress)
                progress_tv.text = "$progress"
            }
        }


        //上传文件到配件的超时检测，每30秒内没有收到数据即判定失败
        timer_updata_fail = object : CountDownTimer((100 * 60 * 1000).toLong(), 30000) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick consumes the flag set by accessory upload events or device info
                // results since the previous tick; a tick that finds it still false means nothing
                // arrived during the last 30 s.
                if (isHaveData) {
                    isHaveData = false
                } else {
                    LogUtils.d(TAG, "------------- 上传文件到配件失败+")
                    timer_updata_fail!!.cancel()
                    isDownloadFirmware = false
                    isStartUpgrade = false
                    isUpgradeSuccess = false
                    btn_download_update.isEnabled = true
                    btn_download_update.text = getString(R.string.personal_center_about_load_update)

                    activity_firmware_upgrade_tips.text = getString(R.string.transmission_settings_firmware_upgrade_failed_to_dial_before_uploading)
                    activity_firmware_upgrade_tips.visibility = View.VISIBLE
                    // Cancelling with cancelUpdateIsEixt false keeps the screen open, so the
                    // failure tip stays visible.
                    cancelUpdateIsEixt = false
                    cancelUpdateCmd()
                }
            }

            override fun onFinish() {}
        }

        //发送数据给后拨的超时检测，每30秒内没有收到数据即判定失败
        timer_updata_fail_h = object : CountDownTimer((100 * 60 * 1000).toLong(), 30000) {

            override fun onTick(millisUntilFinished: Long) {
                // isHaveData_H is refreshed by onProgress of the transfer task and by
                // PROGRESS_READING_FIRMWARE events; the same consume-and-check rule as the
                // accessory watchdog applies.
                if (isHaveData_H) {
                    isHaveData_H = false
                } else {
                    LogUtils.d(TAG, "------------- 发送数据给后拨失败+")
                    isStartTimer = false
                    timer_updata_fail_h!!.cancel()
                    isDownloadFirmware = false
                    isStartUpgrade = false
                    isUpgradeSuccess = false
                    btn_download_update.isEnabled = true
                    btn_download_update.text = getString(R.string.personal_center_about_load_update)

                    activity_firmware_upgrade_tips.text = getString(R.string.transmission_settings_firmware_upgrade_failed_to_deliver_the_host)
                    activity_firmware_upgrade_tips.visibility = View.VISIBLE
                    cancelUpdateIsEixt = false
                    cancelUpdateCmd()
                }
            }

            override fun onFinish() {}
        }


        //获取配件信息的计数器
        timer_timer = object : CountDownTimer((40 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (!isGetInfo) {
                    ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
                    Kit.showToast(getString(R.string.public_module_failed_to_information));
                }
            }
        }

        //定时查询当前版本号，直到获取到有效的版本号
        timer_timer_get_cur_version = object : CountDownTimer((100 * 60 * 1000).toLong(), 8000) {
            override fun onTick(millisUntilFinished: Long) {
                if (TextUtils.isEmpty(curVersion) || curVersion == "0" || curVersion == "0.0") {
                    commonViewModel.getDeviceAllInfo(this@FirmwareUpgradeActivity, deviceBean!!, false, false)
                    activity_firmware_upgrade_pb.visibility = View.VISIBLE
                    activity_firmware_upgrade_tv_bar.visibility = View.VISIBLE
                } else {
                    activity_firmware_upgrade_pb.visibility = View.GONE
                    activity_firmware_upgrade_tv_bar.visibility = View.GONE
                    timer_timer_get_cur_version?.cancel()
                }
            }

            override fun onFinish() {}
        }
    }

    /**
     * Sets isCancelSuccess to true up front; only an error from the cancel command observer turns
     * it false. With cancelUpdateIsEixt true, the screen waits 2 s for that answer and then either
     * finishes or shows an error toast. When backVerSion is 2.49 or lower, no command is sent, so
     * the flag stays true and the screen finishes.
     */
    private fun cancelUpdateCmd() {
        isCancelSuccess = true
        if(cancelUpdateIsEixt){
            RequestDialog.show(this,getString(R.string.public_module_canceling))
        }

        if(backVerSion > 2.49f){
            deviceBean?.let {
                commonViewModel.cancelUpdateCmd(this@FirmwareUpgradeActivity,it)
            }
        }
        if(cancelUpdateIsEixt){
            try {
                handler.postDelayed({
                    if (isCancelSuccess){
                        finish()
                    }else{
                        Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                    }
                },  2000);
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    //升级过程中保持屏幕常亮
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initData() {
        // The loading dialog is dismissed by the getNewestFirmwareResult observer; the request
        // goes out only when both type and firmwareVersion are set.
        RequestDialog.show(this)
        try {

                deviceBean?.run {
                    if (this.type != null && this.firmwareVersion != null) {
                        // The query key joins deviceType, firmwareVersion and mac with hyphens;
                        // for example, deviceType "53" and version "2.5" give "53-2.5-" followed
                        // by the mac.
                        deviceViewModel.getNewestFirmware(
                            "${this.deviceType}-${this.firmwareVersion}-${this.mac}",
                            this.type!!
                        )
                    }
                }

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the accessory progress timer so that the next device info result starts
     * timer_timer_get_cur_version; the observer clears it, so polling starts once.
     */
    var isTimerGetVersion: Boolean = false

    //是否正在升级，升级中不允许刷新和直接返回
    @JvmField
    var  isStartUpgrade: Boolean = false

    /**
     * Parsed from the stored "back_version" string when a download succeeds, and 0 when none is
     * stored. It selects the packet size, decides whether an accessory stage follows, and decides
     * whether a cancel command is sent.
     */
    @JvmField
    var backVerSion:Float = 0f
    override fun initListener() {
        // Refreshing is refused while upgrading. Otherwise isGetInfo is reset before the 40 s
        // watchdog starts, so a true value left over from an earlier result cannot hide a failure.
        baseMenuView.setOnClickListener {
            if (isStartUpgrade) {
                showStartDialog(R.drawable.battery_logo, getString(R.string.public_module_hint), getString(R.string.log_in_btn_ok))
            } else {
                isHandMovement = true
                isGetInfo = false
                timer_timer?.start()
                commonViewModel.getDeviceAllInfo(this, deviceBean!!, false)
            }
        }

        baseBackLayout.setOnClickListener(View.OnClickListener {
            finishUpgrade()
        })

        btn_download_update.setOnClickListener {
            // Without a firmware version the click is ignored; a version of "0" or "0.0" is
            // treated as the device being offline.
            val firmwareVersion = deviceBean?.firmwareVersion ?: return@setOnClickListener
            if (firmwareVersion == "0" || firmwareVersion == "0.0") {
                Kit.showErrorToast(getString(R.string.public_module_device_is_offline))
                return@setOnClickListener
            }
            // The same button starts the upgrade and, once isUpgradeSuccess is set, confirms
            // completion by posting DEVICE_FIRMWARE_SUCCESS and closing the screen.
            if (!isUpgradeSuccess) {
                startUpdate()
            } else {
                BusUtils.post(CommonEvent(CommonEvent.DEVICE_FIRMWARE_SUCCESS, null))
                finish()
            }
        }
    }

    /**
     * Last accessory percentage taken from DEVICE_FIRMWARE_UPLOAD events; it is reset to -1 when
     * an accessory stage begins.
     */
    var progres: Int = -1
    /**
     * Activity flag for the device transfer watchdog timer_updata_fail_h.
     */
    var  isHaveData_H: Boolean = true;
    /**
     * Version shown as current; empty, "0" and "0.0" all count as unknown and keep the busy
     * indicator and the version polling going.
     */
    var curVersion:String = "0.0"
    /**
     * Shown when refresh is tapped during an upgrade; its confirm and close callbacks do nothing,
     * so the dialog only informs.
     */
    private fun showStartDialog(img: Int, content: String, btnTv: String) {
        if (dialog == null) {
            dialog = BindSuccessDialog(this)
            dialog?.setImg(img)
            dialog?.setContextTv(content)
            dialog?.setContentTv(getString(R.string.public_module_upgrading_not_perform_other_operations))
            dialog?.setBtnTv(btnTv)
            dialog?.setOnConfirmListener(object : BindSuccessDialog.OnConfirmListener {
                override fun onConfirm() {

                }
                override fun onClose() {

                }
            })
        }
        dialog?.show()
    }

    // 下载升级的文件
    private fun startUpdate() {
        RequestDialog.show(this)

        //当前是否处于连接状态
        if (DeviceManager.isConnect(deviceBean?.mac)) {
            val session = DeviceManager.getSession(deviceBean?.mac)
            // Without a session the dialog closes and isDownloadFirmware is left unchanged.
            if (session == null) {
                RequestDialog.dismiss(this)
                return
            }
            this.session = session
            deviceBean?.run { upgradeFileUrl?.let { firmwareUpgradeViewModel.downloadFirmwareFileHttp(this@FirmwareUpgradeActivity, it) } }
        } else {
            // Tells deviceRefresh that the coming connection should trigger the download rather
            // than an info query.
            isRequesHttp = true
                DeviceManager.connect(deviceBean?.mac, deviceBean?.password, deviceBean?.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        super.onReady()
                        session = DeviceManager.getSession(deviceBean?.mac)
                    }

                    override fun onDisconnected() {
                        super.onDisconnected()
                        // A disconnect made on purpose after a transfer sets isHandDisConnection,
                        // so this listener leaves the dialog open.
                        if (!isHandDisConnection)
                            RequestDialog.dismiss(this@FirmwareUpgradeActivity)
                    }

                    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                        super.onError(device, message, errorCode)
                        RequestDialog.dismiss(this@FirmwareUpgradeActivity)
                    }
                })
        }
        // The download observer handles a result only while this is true, and it clears the flag
        // on the first result.
        isDownloadFirmware = true
    }

    /**
     * While upgrading, leaving needs confirmation. Confirming stops the transfer task and cancels
     * with cancelUpdateIsEixt true, which closes the screen after the 2 s cancel wait. Otherwise
     * the screen closes at once.
     */
    private fun finishUpgrade() {
        if (isStartUpgrade) {
            var dialog = PromptDialog(this@FirmwareUpgradeActivity)
            dialog.setTitle(getString(R.string.public_module_hint))
            dialog.setContent(getString(com.obmerix.commonutils.R.string.transmission_settings_firmware_upgrade_ota_cancel_tips))
            dialog.isShowCancel(true)
            dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    transmissionUpgradeTask.let {
                        it?.stop()
                    }
                    cancelUpdateIsEixt = true
                    cancelUpdateCmd()
                }

                override fun onCancel() {

                }
            })
            dialog.show()
        } else {
            finish()
        }
    }

    /**
     * Back goes through the same confirmation as the title bar back button.
     */
    override fun onBackPressed() {
        finishUpgrade()
    }

    /**
     * Set by any device info result and read by timer_timer to decide whether to report a failure.
     */
    var isGetInfo: Boolean = false

    override fun initSubscribe() {
        //下载固件返回
        firmwareUpgradeViewModel.downloadFirmwareResult.observe(this, Observer { result ->
            if (!isDownloadFirmware) return@Observer
            isDownloadFirmware = false
            result ?: return@Observer
            RequestDialog.dismiss(this)
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let {
                BusUtils.post(CommonEvent(CommonEvent.DEVICE_IN_UPGRADING, null))
                // The transfer starts only if a session was obtained; with a null session the UI
                // keeps its pre-upgrade state.
                session?.run {
                    btn_download_update.text = getString(R.string.transmission_settings_firmware_upgrade_updating)
                    btn_download_update.isEnabled = false

                    isStartUpgrade = true
                    isStartTimer = false

                    iv_update_logo.visibility = View.GONE
                    progress_layout.visibility = View.VISIBLE
                    activity_firmware_upgrade_tips.text = getString(R.string.sending_files_to_device)
                    activity_firmware_upgrade_tips.visibility = View.VISIBLE

                    var verison = SpUtils.getStringSp("back_version")

                    var maxMemorySize = 0
                    // For example, a stored "2.47" gives 128 and "2.46" gives 16, since the
                    // comparison is strictly greater than 2.460.
                    backVerSion = if (TextUtils.isEmpty(verison)) 0f else verison!!.toFloat()
                    maxMemorySize = if (backVerSion > 2.460f) { //2.460版本之前标准的是16 之后是128
                        128
                    } else {
                        16
                    }


                    // isHaveData_H is set before start because the first tick runs immediately and
                    // would otherwise report a failure.
                    try {
                        isHaveData_H = true
                        timer_updata_fail_h!!.start()
                    } catch (e: java.lang.Exception) {

                    }

                    // deviceType is parsed as hexadecimal, so "53" becomes 83. The file path comes
                    // from getFile applied to upgradeFileUrl.
                    transmissionUpgradeTask = TransmissionUpgradeTask(
                        this,
                        getFile(
                            this@FirmwareUpgradeActivity,
                            deviceBean?.upgradeFileUrl!!
                        ),
                        deviceBean?.deviceType!!.toInt(16),
                        "Vgz7",
                        maxMemorySize,
                        object : OnProgressListener<Boolean> {
                            // Decides what follows the transfer. load stays true when no current
                            // device is stored or its gear type is OXTwoBike, RoadBIke or
                            // RtoMBike, and becomes false for any other type.
                            override fun onComplete(t: Boolean) {
                                isStartTimer = false
                                timer_updata_fail_h!!.cancel()
                                activity_firmware_upgrade_tips.visibility = View.GONE
                                BusUtils.post(CommonEvent(CommonEvent.DEVICE_IN_UPGRADE_DONE, null))

                                var load = true
                                val curDevicestr = SpUtils.getStringNotSp("current_device")
                                if (!TextUtils.isEmpty(curDevicestr)) {
                                    val curDeviceBean = Gson().fromJson(curDevicestr, DeviceBean::class.java)
                                    if (curDeviceBean != null) {
                                        val type = DeviceUtil.checkGearsType(curDeviceBean.typeKey)
                                        when (type) {
                                            TypeVo.GearsType.OXTwoBike,
                                            TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                                                load = true
                                            }
                                            else -> {
                                                load = false
                                            }
                                        }
                                    }
                                }

                                // For deviceType "52", or when load is false, the link is dropped
                                // on purpose. The upgrade is marked complete after 5 s, and
                                // PermissionXConnectionDevice then reconnects.
                                if (deviceBean?.deviceType!! == "52"  || !load) {
                                    isHandDisConnection = true
                                    DeviceManager.disconnect(deviceBean?.mac ?: "")
                                    RequestDialog.show(this@FirmwareUpgradeActivity,
                                        getString(R.string.front_page_bluetooth_connection_connect_ing))
                                    try {
                                        handler.postDelayed({
                                            isHandDisConnection = false
                                            RequestDialog.dismiss(this@FirmwareUpgradeActivity)
                                            isStartUpgrade = false
                                            isUpgradeSuccess = true
                                            btn_download_update.isEnabled = true
                                            btn_download_update.text =
                                                getString(R.string.transmission_settings_firmware_upgrade_complete)
                                            PermissionXConnectionDevice()
                                        }, 5000);
                                    } catch (e: Exception) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With backVerSion above 2.4, data still has to reach the
                                    // accessory: progress resets to 0 and the accessory watchdog
                                    // starts, waiting for DEVICE_FIRMWARE_UPLOAD events. At 2.4 or
                                    // below, the upgrade is complete at this point.
                                    var isOver21 = backVerSion > 2.4F
                                    if (isOver21) {
                                        // Cleared so that refresh needs two reports of 99 before
                                        // it forces 100.
                                        isFinish = false
                                        progress_view.setValues(100, 0)
                                        progress_tv.text = "0"

                                        activity_firmware_upgrade_tips.visibility = View.VISIBLE
                                        activity_firmware_upgrade_tips.text =
                                            getString(R.string.public_module_lupoad_data_to_attachment)

                                        progres = -1
                                        if (progres == -1) {
                                            isHaveData = true
                                            timer_updata_fail!!.start()
                                        }
                                    } else {
                                        isStartUpgrade = false
                                        isUpgradeSuccess = true
                                        btn_download_update.isEnabled = true
                                        btn_download_update.text =
                                            getString(R.string.transmission_settings_firmware_upgrade_complete)
                                    }
                                }
                            }

                            override fun onProgress(progress: Progress) {
                                // Each progress report feeds the device transfer watchdog and
                                // redraws the bar from the packet counts.
                                isHaveData_H = true
                                isStartUpgrade = true
                                btn_download_update.isEnabled = false

                                progress_view.setValues(progress.totalPack, progress.finishPack)
                                val numberFormat = NumberFormat.getInstance(Locale.ROOT)
                                // 设置百分数精确度2即保留两位小数
                                numberFormat.maximumFractionDigits = 2
                                // Formatting with Locale.ROOT gives a dot as the separator, and
                                // the text is then cut at the dot: 37 of 120 packets gives
                                // 30.833..., formatted as "30.83" and shown as "30".
                                val result = numberFormat.format(progress.finishPack.toDouble() / progress.totalPack.toDouble() * 100)

                                if (result.contains(".")) {
                                    val dotIndex = result.lastIndexOf(".")
                                    progress_tv.text = result.substring(0, dotIndex)
                                } else {
                                    progress_tv.text = result
                                }
                            }

                            override fun onStatusChanged(status: Int, e: Throwable?) {
                                LogUtils.e(TAG, status.toString())
                            }
                        })

                    transmissionUpgradeTask?.start()
                }
            }
        })

        //获取下载地址的返回
        deviceViewModel.getNewestFirmwareResult.observe(this, Observer { result ->
            RequestDialog.dismiss(this)
            result ?: return@Observer
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let {
                if (it.isEmpty()) {
                    btn_download_update.visibility = View.GONE
                    Kit.showSuccessToast(getString(R.string.transmission_settings_firmware_upgrade_already_the_latest_version))
                } else {
                    btn_download_update.visibility = View.VISIBLE
                    deviceBean?.upgradeFileUrl = it[0].url

                    tv_new_version_number.text = "${getString(R.string.transmission_settings_firmware_upgrade_version_number)}：${it[0].versionName}"
                    tv_size.text = "${getString(R.string.transmission_settings_firmware_upgrade_size)}：2M"
                    tv_details.text = "${getString(R.string.transmission_settings_firmware_upgrade_detail)}：${it[0]?.content}"
                    tv_current_version_number.text = "${getString(R.string.transmission_settings_firmware_upgrade_version_number)}：${deviceBean?.firmwareVersion}"
                    // curVersion starts from the bean's version; a later device info result
                    // replaces it with the version the device reports.
                    curVersion = deviceBean?.firmwareVersion ?: ""
                    if (TextUtils.isEmpty(curVersion) || curVersion == "0" || curVersion == "0.0") {
                        activity_firmware_upgrade_pb.visibility = View.VISIBLE
                        activity_firmware_upgrade_tv_bar.visibility = View.VISIBLE
                    } else {
                        activity_firmware_upgrade_pb.visibility = View.GONE
                        activity_firmware_upgrade_tv_bar.visibility = View.GONE
                    }
                }
            }
        })

        commonViewModel.getDeviceAllInfoResult.observe(this, Observer { result ->
            isHaveData = true
            if (isTimerGetVersion) {
                isTimerGetVersion = false
                timer_timer_get_cur_version?.start()
            }
            ConnectRequestDialog.dismiss(this);
            result ?: return@Observer
            isGetInfo = true
            timer_timer?.cancel()
            result.success?.let {
                for (bean in it.firmwareList) {
                    // Only firmware entries whose code equals the bean's deviceType update the
                    // shown version; with no match, the previous curVersion stays.
                    if (bean.code == deviceBean!!.deviceType) {
                        tv_current_version_number.text = "${getString(R.string.transmission_settings_firmware_upgrade_version_number)}：${bean.name}"
                        curVersion = bean.name ?: ""
                        if (TextUtils.isEmpty(curVersion) || curVersion == "0" || curVersion == "0.0") {
                            activity_firmware_upgrade_pb.visibility = View.VISIBLE
                            activity_firmware_upgrade_tv_bar.visibility = View.VISIBLE
                        } else {
                            activity_firmware_upgrade_pb.visibility = View.GONE
                            activity_firmware_upgrade_tv_bar.visibility = View.GONE
                        }
                        if (isUpgradeSuccess) {
                            activity_firmware_upgrade_tips.visibility = View.VISIBLE
                            activity_firmware_upgrade_tips.text = getString(R.string.public_module_upgrade_completed)
                        }
                    }
                }
            }
            result.error?.let {
                Kit.showErrorToast(it)
            }
        })

        // Only an error turns isCancelSuccess false, which makes the delayed check in
        // cancelUpdateCmd show an error toast instead of finishing.
        commonViewModel.cancelUpdateCmdResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.success?.let {
                isCancelSuccess = true
            }
            result.error?.let {
                isCancelSuccess = false
                RequestDialog.dismiss(this)
            }
        })

    }

    //申请蓝牙权限后断开或重新连接设备
    fun PermissionXConnectionDevice(){
        // From Android 12 it asks for BLUETOOTH_CONNECT and BLUETOOTH_SCAN; before that, it asks
        // for coarse location in both slots. Nothing happens unless all are granted and scanning
        // is enabled. A device that is still connected is then disconnected with a toast;
        // otherwise location services must be on before connectionDevice runs.
        PermissionX.init(this)
            .permissions(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.ACCESS_COARSE_LOCATION,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN else Manifest.permission.ACCESS_COARSE_LOCATION)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted && ScanUtils.isEnable()) {
                    if (DeviceManager.isConnect(deviceBean?.mac)) {
                        DeviceManager.disconnect(deviceBean?.mac)
                        Kit.showToast(getString(R.string.front_page_bluetooth_connection_ble_disconnect))
                    } else {
                        if (!OpenLocationUtils.isOpenLocation(this)) {
                            return@request
                        }
                        connectionDevice()
                    }
                }
            }
    }





    /**
     * Shows the connect dialog, whose cancel drops the link. It clears isRequesHttp so the
     * resulting STATUS_CONNECTED event triggers an info query instead of a download, and connects
     * after one second on the main looper.
     */
    private fun connectionDevice() {
        ConnectRequestDialog.show(this, object : ConnectRequestDialog.OnConfirmListener {
            override fun onCancel() {
                DeviceManager.disconnect(deviceBean?.mac)
                ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
            }
        })
        isRequesHttp = false
        Handler(Looper.getMainLooper()).postDelayed({
            DeviceManager.connect(deviceBean?.mac, deviceBean?.password, deviceBean?.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        // Unlike the listener in startUpdate, every failure callback here closes
                        // the connect dialog.
                        session = DeviceManager.getSession(deviceBean?.mac)
                    }

                    override fun onDisconnected() {
                        super.onDisconnected()
                        ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
                    }

                    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                        super.onError(device, message, errorCode)
                        ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
                    }

                    override fun onDeviceNoFound() {
                        super.onDeviceNoFound()
                        ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
                    }

                    override fun onDeviceNoSupport() {
                        super.onDeviceNoSupport()
                        ConnectRequestDialog.dismiss(this@FirmwareUpgradeActivity);
                    }
                })
        }, 1000);
    }

    /**
     * Kept so that finishUpgrade can stop a running transfer.
     */
    private var transmissionUpgradeTask: TransmissionUpgradeTask? = null
    /**
     * Each view model is created on first use and scoped to this activity through
     * ViewModelProvider.
     */
    private val firmwareUpgradeViewModel: FirmwareUpgradeViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(FirmwareUpgradeViewModel::class.java) }
    private val deviceViewModel: DeviceViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(DeviceViewModel::class.java) }
    private val commonViewModel: CommonViewModel by lazy { ViewModelProvider(this, CommonViewModelFactory(this)).get(CommonViewModel::class.java) }
    /**
     * Session handed to the transfer task; filled from DeviceManager when already connected, or in
     * onReady after a new connection.
     */
    var session: ISession? = null
    var isHandMovement: Boolean = false
    /**
     * Marks a disconnect started by this screen after a transfer; the 5 s completion callback
     * clears it.
     */
    @JvmField
    var isHandDisConnection: Boolean = false
    /**
     * Chooses what deviceRefresh does on connect: download when true, info query when false.
     */
    var isRequesHttp: Boolean = false

    /**
     * Starts true and is set to true again at each cancel.
     */
    private var isCancelSuccess: Boolean = true

    /**
     * True when a cancel should close the screen; false when a watchdog cancels and the screen
     * stays to show the failure.
     */
    private var cancelUpdateIsEixt: Boolean = false

    var timer_updata_fail: CountDownTimer? = null
    var timer_updata_fail_h: CountDownTimer? = null
    var timer_timer: CountDownTimer? = null
    var timer_timer_accessory: CountDownTimer? = null
    var timer_timer_get_cur_version: CountDownTimer? = null
    /**
     * Activity flag for the accessory watchdog timer_updata_fail; set by upload events and device
     * info results.
     */
    var isHaveData = true
    var isStartTimer: Boolean = false
    /**
     * Maps a URL to a file named after its last path segment in the app's external Downloads
     * directory; for example, "a/b/fw.bin" gives "fw.bin", and a URL without a slash uses the
     * whole string as the name.
     */
    fun getFile(context: Context, url: String): File {
        var fileName = url.substring(url.lastIndexOf("/") + 1)
        val path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val file_test = File(path, fileName)
        return file_test
    }

    /**
     * Posts DEVICE_IN_UPGRADE_DONE even if no upgrade ran, then removes pending callbacks from
     * handler and stops all five timers.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.post(CommonEvent(CommonEvent.DEVICE_IN_UPGRADE_DONE, null))
        handler.removeCallbacksAndMessages(null)
        timer_timer_accessory?.cancel()
        timer_updata_fail?.cancel()
        timer_updata_fail_h?.cancel()
        timer_timer?.cancel()
        timer_timer_get_cur_version?.cancel()
    }

    //是否下载固件
    private var isDownloadFirmware: Boolean = false

    //是否升级成功
    @JvmField
    var isUpgradeSuccess: Boolean = false

    /**
     * Accessory progress arrives as DEVICE_FIRMWARE_UPLOAD with an Int percentage. A first 99 only
     * sets isFinish, and a second 99 is raised to 100. At 100 the five-second animation starts and
     * the accessory watchdog stops; for example, the reports 97, 99, 99 are shown as 97, 99, 100.
     */
    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            CommonEvent.DEVICE_FIRMWARE_UPLOAD -> {
                isHaveData = true
                activity_firmware_upgrade_tips.text = getString(R.string.public_module_lupoad_data_to_attachment)
                btn_download_update.text = getString(R.string.transmission_settings_firmware_upgrade_updating)
                progres = event.getObject() as Int
                if (progres == 99) {
                    if (isFinish) {
                        progres++
                    } else {
                        isFinish = true
                    }

                }
                isStartUpgrade = true
                btn_download_update.isEnabled = false
                progress_view.setValues(100, progres)
                progress_tv.text = progres.toString()
                if (progres == 100) {
                    activity_firmware_upgrade_tips.text = getString(R.string.public_module_update_data_to_attachment)
                    activity_firmware_upgrade_tips.visibility = View.VISIBLE

                    iv_update_logo.visibility = View.GONE
                    progress_layout.visibility = View.VISIBLE

                    timer_timer_accessory!!.start()
                    timer_updata_fail!!.cancel()

                }
            }
            CommonEvent.PROGRESS_READING_FIRMWARE -> {
                // This event only feeds the device transfer watchdog.
                isHaveData_H = true
            }

            CommonEvent.DEVICE_NOTIFY_INFO -> { //主动请求信息
                deviceBean?.let {
                    commonViewModel.getDeviceAllInfo(this, it, false, false)
                }
            }
            else -> {
            }
        }
    }


    //连接状态变化
    @Subscribe
    fun deviceRefresh(event: DeviceEvent) {
        // Only STATUS_CONNECTED is handled; isRequesHttp decides between starting the download and
        // querying device info 200 ms later.
        if (event.status == DeviceEvent.STATUS_CONNECTED) {
            if (isRequesHttp) {
                deviceBean?.run { upgradeFileUrl?.let { firmwareUpgradeViewModel.downloadFirmwareFileHttp(this@FirmwareUpgradeActivity, it) } }
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    commonViewModel.getDeviceAllInfo(this, deviceBean!!, false)
                }, 200)
            }
        }
    }


    /**
     * Set by the first 99 from the accessory and reset to false when an accessory stage begins.
     */
    var isFinish: Boolean = false
}
