/*
 * Shows the firmware parts of the current device as a list and lets the user open an upgrade for
 * one of them. A sticky DeviceListEvent supplies the device. If that device is connected, initData
 * shows a loading dialog and asks CommonViewModel for the device's full info. A 40-second timer
 * started in initView reports failure if no reply has arrived by then. The info reply is
 * reordered, turned into one DeviceBean row per firmware entry for FirmwareAdapter, and then used
 * to ask DeviceViewModel for the newest firmware, whose reply is matched back onto those rows.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.support.ble.core.ISession
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.FirmwareInfoBean
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.oss.OssUtils
import com.obmerix.commonutils.view.GuideWebActivity
import org.greenrobot.eventbus.Subscribe

class FirmwareUpdateListActivity : BaseActivity() {
    companion object {
        private const val TAG = "FirmwareUpdateListActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, FirmwareUpdateListActivity::class.java))
        }
    }

    var session: ISession? = null
    /**
     * Set to false just before an info request and to true when any info result arrives; the
     * timer's onFinish reads it to decide whether to report failure.
     */
    var isGetInfo: Boolean = false

    override fun setLayoutViewId(): Int {
        return R.layout.activity_firmware_update_list
    }

    /**
     * Backing list of the adapter; rebuilt on each info result and cleared whenever a new device
     * event arrives.
     */
    var deviceList: ArrayList<DeviceBean> = arrayListOf()
    var firmwareList: ArrayList<FirmwareInfoBean> = arrayListOf()

    private var deviceBean: DeviceBean? = null
    private var adapter: FirmwareAdapter? = null

    private var ossUtils: OssUtils? = null

    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(DeviceViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(this)).get(CommonViewModel::class.java)
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text =
            getString(R.string.transmission_settings_firmware_upgrade_lf_gj_up)
        findViewById<RecyclerView>(R.id.rv_firmware).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = FirmwareAdapter()
        findViewById<RecyclerView>(R.id.rv_firmware).adapter = adapter
        adapter?.setList(deviceList)

        ossUtils = OssUtils(this)

        // Opens the firmware-upgrade guide page on top of this screen each time initView runs.
        GuideWebActivity.start(
            this,
            EnumGuideWebKey.Firmware_upgrade.name,
            getString(R.string.transmission_settings_firmware_upgrade_lf_gj_up)
        )

        // Only onFinish does work, after 40000 ms: if no info result has come, it closes the
        // dialog and shows a toast. The info observer and onDestroy cancel it earlier.
        timer_timer = object : CountDownTimer(40000, 1000) {
            override fun onFinish() {
                if (!isGetInfo) {
                    ConnectRequestDialog.dismiss(this@FirmwareUpdateListActivity)
                    Kit.showToast(getString(R.string.public_module_failed_to_information))
                }
            }

            override fun onTick(millisUntilFinished: Long) {
            }

        }.start()


    }
    
    override fun onDestroy() {
        super.onDestroy()
        timer_timer?.cancel()
    }

    /**
     * Held in a field so both the info observer and onDestroy can cancel the same timer.
     */
    var timer_timer: CountDownTimer? = null


    override fun initData() {

        // The dialog is shown even when deviceBean is still null; in that case no request is sent.
        ConnectRequestDialog.show(
            this@FirmwareUpdateListActivity,
            "",
            "${getString(R.string.public_module_getting_information)}...",
            false
        )
        deviceBean?.let {
            isGetInfo = false
            commonViewModel.getDeviceAllInfo(this, it)
        }
    }

    override fun initListener() {
        // Only iv_upgrade is registered as a clickable child, so the id check below matches every
        // delivered click.
        adapter?.addChildClickViewIds(R.id.iv_upgrade)
        adapter?.setOnItemChildClickListener { _, view, position ->
            var item = this.adapter?.getItem(position)
            if (view.id == R.id.iv_upgrade) {
                // The row receives the parent device's type before it is passed to
                // FirmwareUpgradeActivity.
                item!!.type = deviceBean!!.type
                FirmwareUpgradeActivity.start(this, item)
            }
        }
    }

    override fun initSubscribe() {
        commonViewModel.getDeviceAllInfoResult.observe(this) { result ->
            result ?: return@observe
            isGetInfo = true
            timer_timer?.cancel()
            result.error?.let {
                Kit.showErrorToast(it.toInt())
            }
            result.success?.let {
                // A copy is made so slots can be overwritten by index while the original list is
                // iterated unchanged.
                var list = arrayListOf<FirmwareInfoBean>()
                list.addAll(it.firmwareList)


                // Each entry is moved into a fixed slot: back at 0, front at 1, left at 2, right
                // at 3. The slots are written by index, and a slot that lies beyond the end of
                // the list is skipped.
                for (item in it.firmwareList) {
                    when (item.type) {
                        FirmwareInfoBean.FirmwareType.RoadBike_Front -> {
                            if (list.size > 1) list[1] = item
                        }
                        FirmwareInfoBean.FirmwareType.RoadBike_Left -> {
                            if (list.size > 2) list[2] = item
                        }
                        FirmwareInfoBean.FirmwareType.RoadBike_Right -> {
                            if (list.size > 3) list[3] = item
                        }
                        else -> {}
                    }
                    // Both back types go to slot 0. For example, [Left, Back, Front] becomes
                    // [Back, Back, Left] after two steps and ends as [Back, Front, Left]. Entries
                    // that are never moved keep their place, so duplicates can remain.
                    if (item.type == FirmwareInfoBean.FirmwareType.MountainBike_Back
                        || item.type == FirmwareInfoBean.FirmwareType.RoadBike_Back
                    ) {
                        list[0] = item
                    }
                }


                firmwareList = list
                deviceList.clear()
                // Each row shares the parent's mac, kit list and typeKey. deviceType holds the
                // firmware code and firmwareVersion holds its name; the newest-firmware reply is
                // later matched on that code.
                for (item in firmwareList) {
                    var deviceBean = DeviceBean()
                    deviceBean.mac = this.deviceBean!!.mac
                    deviceBean.kitBeanList = this.deviceBean!!.kitBeanList
                    deviceBean.name = item.getTypeName(this)
                    deviceBean.typeIconId = item.getTypeIcon()
                    deviceBean.deviceType = item.code
                    deviceBean.firmwareVersion = item.name
                    deviceBean.typeKey = this.deviceBean!!.typeKey
                    deviceList.add(deviceBean)
                }
                adapter?.setList(deviceList)


                // Builds one "code-name-mac" part per entry, joined by commas. For example, two
                // entries give "c1-n1-m,c2-n2-m" once the trailing comma is cut. An empty firmware
                // list sends an empty string.
                var stringBuffer: String = ""
                for (item in firmwareList) {
                    stringBuffer = stringBuffer + item.code + "-" + item.name + "-" + deviceBean!!.mac + ","
                }
                if (stringBuffer.length > 0) {
                    stringBuffer = stringBuffer.substring(0, stringBuffer.length - 1)
                }
                deviceViewModel.getNewestFirmware(
                    stringBuffer,
                    deviceBean!!.type
                )
            }
        }
        // Each reply entry with a non-empty versionName is attached to every row whose deviceType,
        // read as an int, equals the entry's address. The adapter is refreshed after each such
        // entry.
        deviceViewModel.getNewestFirmwareResult.observe(this) { result ->
            result ?: return@observe
            result.error?.let {
                Kit.showErrorToast(it.toInt())
            }
            result.success?.let {

                if (it.isNotEmpty()) {
                    for (item in it) {
                        if (!TextUtils.isEmpty(item.versionName)) {
                            for (item1 in deviceList) {
                                if (PublicUtils.getIntValue(item1.deviceType) == item.address) {
                                    item1.newestVersion = item
                                }
                            }
                            adapter?.notifyDataSetChanged()

                        }
                    }
                }
            }
        }
    }

    /**
     * Being sticky, a device event posted before this activity subscribed is still delivered. Only
     * type 0 with a payload is handled. If no session is found for a connected device, the method
     * returns before initData.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0 && event.`object` != null) {
            deviceBean = (event.`object` as DeviceListResult).currentDeviceBean
            deviceList.clear()
            if (DeviceManager.isConnect(deviceBean?.mac)) {
                //当前的device为已连接状态
                session = DeviceManager.getSession(deviceBean?.mac) ?: return
                initData()
            }
        }
    }

    /**
     * A successful upgrade closes this screen. A device info notice asks for the full info again,
     * passing two false flags, without showing the dialog or restarting the timer.
     */
    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            CommonEvent.DEVICE_FIRMWARE_SUCCESS -> {
                finish()
            }
            CommonEvent.DEVICE_NOTIFY_INFO -> {
                deviceBean?.let {
                    commonViewModel.getDeviceAllInfo(
                        this,
                        it,
                        false,
                        false
                    )
                }
            }

            else -> {}
        }
    }


}
