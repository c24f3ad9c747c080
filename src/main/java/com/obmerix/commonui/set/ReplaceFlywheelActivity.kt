/*
 * Lets the user change a bike's flywheel setup: the brand, the speed count (total gear) and an
 * optional gear ratio, with choices kept in SpUtils storage and sent to the device through three
 * view models. initData asks for the brand dictionary and builds the speed and ratio lists from a
 * stored "a-b" range, or from defaults when none is stored. A sticky DeviceListEvent supplies the
 * device, which triggers a device-info query whose result marks the current total gear. Picking a
 * brand leads to a chain of results, each observed in initSubscribe: brand set, then total gear
 * set, then derailleur gear values fetched and spliced into the cached device-info string. The
 * observers share the mutable fields maxGear, data2, isFourteenGear, isFourteenGearValue and
 * isInit to carry state from one asynchronous step to the next.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.soltavex.support.ble.core.ISession
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.dialog.TextListDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.BrandBean
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.FlywheelSpeedBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.GuideWebActivity
import org.greenrobot.eventbus.Subscribe

class ReplaceFlywheelActivity : BaseActivity() {
    companion object {
        private const val TAG = "ReplaceFlywheelActivity"

        /**
         * Builds an explicit intent with no extras, so the screen gets the device only from the
         * sticky DeviceListEvent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ReplaceFlywheelActivity::class.java))
        }
    }

    var session: ISession? = null
    /**
     * Each of the three dialogs is created on its first show and then reused; later shows only
     * hand it the current list again through changeArrayBean.
     */
    var dialogSuitable: TextListDialog? = null
    var dialogFlywheel: TextListDialog? = null
    var dialogOptional: TextListDialog? = null
    /**
     * Brand entries from the dictionary result; each entry's description holds the JSON speed
     * range that setLocalValue parses.
     */
    var suitableList: ArrayList<BrandBean> = ArrayList()
    var flywheelList: ArrayList<BrandBean> = ArrayList()
    var optionalList: ArrayList<BrandBean> = ArrayList()
    /**
     * Speed entry that the total-gear observer writes once the device accepts a total gear; set by
     * the speed dialog or from the end of a brand's range.
     */
    var data2: BrandBean? = null
    private var deviceBean: DeviceBean? = null
    /**
     * Total gear count kept as a string; "0" until the device info arrives, so no speed entry
     * starts checked. It also caps the H_GEA indexes written back to the cache.
     */
    var maxGear = "0"
    /**
     * Set when a new total is 14 or more; it tells the derailleur-values observer to fetch a
     * second batch and keep the request dialog open.
     */
    var isFourteenGear = false
    /**
     * True only while that second batch is outstanding; it selects the H_GEA[13] splice instead of
     * the H_GEA[7] or H_GEA[3] one.
     */
    var isFourteenGearValue = false
    /**
     * True while initData's own dictionary request is pending, so its result fills the brand list
     * without opening the dialog. Later taps on the brand row find it false and get the dialog.
     */
    private var isInit = false

    /**
     * Created on first access; bikeViewModel and commonViewModel come from the same
     * CommonViewModelFactory type.
     */
    private val bikeViewModel by lazy {
        ViewModelProvider(
            this, CommonViewModelFactory(this)
        ).get(BikeViewModel::class.java)
    }

    private val deviceViewModel by lazy {
        ViewModelProvider(
            this, ViewModelFactory(this)
        ).get(DeviceViewModel::class.java)
    }

    private val commonViewModel by lazy {
        ViewModelProvider(
            this, CommonViewModelFactory(this)
        ).get(CommonViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_replace_fly_wheel
    }

    override fun initView() {
        // Opens the replacement guide page on top of this screen each time initView runs.
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = this.getString(R.string.transmission_settings_replace_flywheel_lf_change_fl)
        GuideWebActivity.start(
            this,
            EnumGuideWebKey.Flywheel_replacement.name,
            this.getString(R.string.transmission_settings_replace_flywheel_lf_change_fl)
        )
    }

    /**
     * Also runs again after a brand is confirmed, which sets isInit back to true so that brand's
     * dictionary refresh does not reopen the brand dialog.
     */
    override fun initData() {
        isInit = true
        deviceViewModel.dictFindByType("brand")
        // Restores the last ratio chosen in the optional dialog; a null or empty value leaves the
        // layout's text unchanged.
        SpUtils.getStringNotSp("sp_ratio").also {
            if (it != null) {
                if (!TextUtils.isEmpty(it)) {
                    findViewById<TextView>(R.id.tv_ratio).text = it
                }
            }
        }
        flywheelList.clear()
        optionalList.clear()
        val flywheel = SpUtils.getStringNotSp("sp_flywheel_speed")
        // With no stored range the defaults are 7S to 13S (until excludes 14) and ratios 1 to 5,
        // all unchecked.
        if (flywheel.isNullOrBlank()) {
            for (i in 7 until 14) {
                val bean = BrandBean()
                bean.data = i.toString()
                bean.unit = "S"
                bean.isChecked = false
                flywheelList.add(bean)
            }
            for (i in 1 until 6) {
                val bean = BrandBean()
                bean.data = i.toString()
                bean.isChecked = false
                optionalList.add(bean)
            }
        } else {
            setLocalValue()
        }
    }

    /**
     * Parses the stored JSON with rate and ratios strings in "start-end" form and lists every
     * integer in each inclusive range. For example, rate "8-12" gives 8S to 12S, and the entry
     * equal to maxGear is checked. A null bean, a missing field, a missing "-" or a non-number
     * throws and is caught. The lists then keep whatever was added before the throw, so the speed
     * list can be filled while the ratio list stays empty.
     */
    private fun setLocalValue() {
        flywheelList.clear()
        optionalList.clear()
        try {
            val bean = Gson().fromJson(
                SpUtils.getStringNotSp("sp_flywheel_speed"),
                FlywheelSpeedBean::class.java
            )
            val startFlywheel = bean?.rate?.split("-")?.get(0)?.toInt()
            val endFlywheel = bean?.rate?.split("-")?.get(1)?.toInt()
            for (i in startFlywheel!!..endFlywheel!!) {
                val b = BrandBean()
                b.data = i.toString()
                b.unit = "S"
                b.isChecked = maxGear == i.toString()
                flywheelList.add(b)
            }

            val startRatio = bean.ratios?.split("-")?.get(0)?.toInt()
            val endRatio = bean.ratios?.split("-")?.get(1)?.toInt()
            for (i in startRatio!!..endRatio!!) {
                val b = BrandBean()
                b.data = i.toString()
                b.isChecked = false
                optionalList.add(b)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        // Fetches the dictionary again; because isInit is false by then, the result opens the
        // brand dialog.
        findViewById<LinearLayout>(R.id.suitable_flywheel_brand_layout).setOnClickListener {
            deviceViewModel.dictFindByType("brand")
        }
        findViewById<LinearLayout>(R.id.flywheel_speed_layout).setOnClickListener {
            // The dialog shows the list as it stands, and the device-info refresh updates checked
            // flags afterwards.
            showFlywheelDialog()
            getFirmwareInfo()
        }
        findViewById<LinearLayout>(R.id.optional_gear_ratio_layout).setOnClickListener {
            showOptionalDialog()
        }
    }

    /**
     * Does nothing until the sticky event has supplied deviceBean; the Boolean parameter is not
     * read.
     */
    private fun getFirmwareInfo(isInit: Boolean = false) {
        deviceBean?.let { commonViewModel.getDeviceAllInfo(this, it) }
    }

    private fun showSuitableDialog() {
        if (null == dialogSuitable) {
            dialogSuitable = TextListDialog(this)
            dialogSuitable?.setTitle(
                this@ReplaceFlywheelActivity.getString(R.string.transmission_settings_replace_flywheel_lf_fl_pp))
            dialogSuitable?.setArrayBean(suitableList)
            dialogSuitable?.setOnConfirmListener(object : TextListDialog.OnConfirmListener {
                // The brand value and its range description are stored before the request is sent,
                // so initData and the later brand-set observer read the new range. The
                // RequestDialog shown here is dismissed by setEquipmentBrandResult.
                override fun onConfirm(data: BrandBean) {
                    //品牌指令
                    RequestDialog.show(this@ReplaceFlywheelActivity)
                    SpUtils.putNotSp("sp_current_flywheel_brand", data.data)
                    SpUtils.putNotSp("sp_flywheel_speed", data.description)
                    deviceBean?.id?.let { deviceViewModel.setEquipmentBrand(it, data.data) }
                    initData()
                }

                override fun onClose() {
                }
            })
        } else {
            dialogSuitable?.changeArrayBean(suitableList)
        }
        dialogSuitable?.show()
    }

    private fun showFlywheelDialog() {
        // Showing a dialog for a finishing or destroyed activity would fail on a dead window, so
        // it returns first.
        if (isFinishing || isDestroyed) return
        if (null == dialogFlywheel) {
            dialogFlywheel = TextListDialog(this)
            dialogFlywheel?.setTitle(
                this@ReplaceFlywheelActivity.getString(R.string.transmission_settings_replace_flywheel_lf_fl_sb))
            dialogFlywheel?.setArrayBean(flywheelList)
            dialogFlywheel?.setOnConfirmListener(object : TextListDialog.OnConfirmListener {
                override fun onConfirm(data: BrandBean) {
                    // Kept so that setTotalGearResult knows which value was accepted; the text
                    // updates now, before the device confirms.
                    data2 = data
                    findViewById<TextView>(R.id.tv_speed).text = "${data.data}${data.unit}"
                    // The entry's data is always an integer string built by initData or
                    // setLocalValue, so toInt does not throw here.
                    deviceBean?.let { bikeViewModel.setTotalGear(it,data.data.toInt()) }

                }

                override fun onClose() {
                }
            })
        } else {
            dialogFlywheel?.changeArrayBean(flywheelList)
        }
        dialogFlywheel?.show()
    }

    private fun showOptionalDialog() {
        if (isFinishing || isDestroyed) return
        if (null == dialogOptional) {
            dialogOptional = TextListDialog(this)
            dialogOptional?.setTitle(
                this@ReplaceFlywheelActivity.getString(R.string.transmission_settings_replace_flywheel_lf_fl_option))
            dialogOptional?.setArrayBean(optionalList)
            dialogOptional?.setOnConfirmListener(object : TextListDialog.OnConfirmListener {
                // The ratio is only stored locally and shown; no device request is made for it.
                override fun onConfirm(data: BrandBean) {
                    SpUtils.putNotSp("sp_ratio", data.data)
                    findViewById<TextView>(R.id.tv_ratio).text = data.data
                }

                override fun onClose() {
                }
            })
        } else {
            dialogOptional?.changeArrayBean(optionalList)
        }
        dialogOptional?.show()
    }

    /**
     * As a sticky subscriber it also receives the last DeviceListEvent posted before this screen
     * registered. Only type 0 with a non-null object is handled.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        when (event.type) {
            0 -> {
                if (event.getObject() != null) {
                    deviceBean = (event.getObject() as DeviceListResult).currentDeviceBean
                    getFirmwareInfo(true)
                }
            }
        }
    }

    override fun initSubscribe() {
        // Each error is shown as a toast; on success the speed text is reset to a bare "S" and
        // then replaced by the first entry whose number equals the reported total. For example,
        // total 11 with entries 7 to 13 gives "11S", while total 20 leaves "S". Entries checked
        // earlier are not cleared here.
        commonViewModel.getDeviceAllInfoResult.observe(this) { dataResult ->
            dataResult ?: return@observe
            dataResult.error?.let { Kit.showErrorToast(it) }
            dataResult.success?.let {
                //当前总共齿数
                maxGear = it.totalGear.toString()
                findViewById<TextView>(R.id.tv_speed).text = "S"
                for (itemFlywhl in flywheelList) {
                    if (itemFlywhl.data.toInt() == it.totalGear) {
                        itemFlywhl.isChecked = true
                        findViewById<TextView>(R.id.tv_speed).text = "${itemFlywhl.data}${itemFlywhl.unit}"
                        break
                    }
                }
            }
        }

        bikeViewModel.setTotalGearResult.observe(this) { dataResult ->
            dataResult ?: return@observe
            dataResult.error?.let { Kit.showErrorToast(it) }
            dataResult.success?.let {
                // data2 is the entry last confirmed in the speed dialog. A brand change sets data2
                // to the brand's end gear before it sets the total gear, so data2 matches the value
                // sent.
                data2?.let { data ->
                    PublicUtils.upDataDeviceInfo("TOTAL_CNT:", ",", data.data)
                    maxGear = data.data
                    // Stays visible until the derailleur-values observer dismisses it; for 14 or
                    // more gears that happens only after the second batch.
                    RequestDialog.show(this)
                    // Example: a total of 12 requests (2, 8, 6); 14 also requests (2, 8, 6) but
                    // sets isFourteenGear for a follow-up; 7 requests (2, 4, 4). The last argument
                    // matches the batch size that the values observer checks for, 6 or 4.
                    if (maxGear.toInt() > 7) {
                        if (maxGear.toInt() >= 14) {
                            isFourteenGear = true;
                        }
                        deviceBean?.let {
                            isFourteenGearValue = false
                            commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 2, 8,6)
                        }
                    } else {
                        deviceBean?.let {
                            isFourteenGearValue = false
                            commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 2, 4,4)
                        }
                    }
                    // Also stored under tem_total_cnt through putSp, not putNotSp like the
                    // flywheel keys.
                    SpUtils.putSp("tem_total_cnt", data.data)
                }
            }
        }
        deviceViewModel.dictFindByTypeResult.observe(this) { dataResult ->
            dataResult ?: return@observe
            dataResult.error?.let { Kit.showErrorToast(it) }
            dataResult.success?.let {
                // An empty success list leaves suitableList and the stored range unchanged, but it
                // still reaches the isInit handling below.
                if (it.isNotEmpty()) {
                    suitableList.clear()
                    for (bean in it) {
                        // Each entry's value is copied into data, which the dialog and the brand
                        // text use.
                        bean.data = bean.value
                        // A stored brand takes priority; only when none is stored is the device's
                        // remarks field used to pick the checked entry.
                        if (!SpUtils.getStringNotSp("sp_current_flywheel_brand").isNullOrEmpty() &&
                            !TextUtils.isEmpty(SpUtils.getStringNotSp("sp_current_flywheel_brand"))
                        ) {
                            SpUtils.getStringNotSp("sp_current_flywheel_brand")?.let { remarks ->
                                if (bean.value == remarks) {
                                    bean.isChecked = true
                                    findViewById<TextView>(R.id.tv_brand).text = bean.data
                                }
                            }
                        } else {
                            if (bean.value == deviceBean?.remarks) {
                                bean.isChecked = true
                                findViewById<TextView>(R.id.tv_brand).text = bean.data
                            }
                        }
                        suitableList.add(bean)
                    }
                    if (suitableList.size > 0) {
                        // Stores the checked brand's description (the first entry's when none is
                        // checked) as the speed range, and rebuilds the speed and ratio lists from it.
                        SpUtils.putNotSp("sp_flywheel_speed", (suitableList.firstOrNull { it.isChecked } ?: suitableList[0]).description)
                        setLocalValue()
                    }
                }
                //显示适配飞轮
                if (!isInit) {
                    showSuitableDialog()
                }
                isInit = false
            }
        }
        deviceViewModel.setEquipmentBrandResult.observe(this) { dataResult ->
            dataResult ?: return@observe
            // The error and success branches each dismiss the RequestDialog opened by the brand
            // confirm.
            dataResult.error?.let {
                RequestDialog.dismiss(this)
                Kit.showErrorToast(it)
            }
            dataResult.success?.let {
                RequestDialog.dismiss(this)
                dialogSuitable?.dismiss()
                // Takes the end of the newly stored rate range as the new total gear; for example,
                // "8-12" gives 12. Any parse failure yields null, and then nothing further is
                // sent.
                val tempNum = try {
                    val bean = Gson().fromJson(
                        SpUtils.getStringNotSp("sp_flywheel_speed"),
                        FlywheelSpeedBean::class.java
                    )
                    bean?.rate?.split("-")?.get(1)?.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                deviceBean?.also {
                    if (null != tempNum) {
                        // Setting data2 before setTotalGear makes the total-gear observer record
                        // 12S, not an older speed-dialog choice.
                        data2 = BrandBean().apply {
                            data = tempNum.toString()
                            unit = "S"
                        }
                        // Posted sticky, so subscribers that register later still receive the new
                        // gear count.
                        BusUtils.postSticky(CommonEvent(CommonEvent.GET_TOTAL_GEAR_RESULT, tempNum.toString())) //通知档位数已修改
                        bikeViewModel.setTotalGear(it, tempNum)
                    }
                }
            }
        }
        // Rewrites part of the cached device-info string. It finds the first comma after a marker,
        // then the next "Q_NUM:" after that comma. It keeps the text before the comma, appends ","
        // and the new "H_GEA[n]:value," entries, and then appends the text from "Q_NUM:" to the
        // end. If either search fails, the cache is left as it is.
        commonViewModel.getFrontAndRearDerailleurGearValuesInfoResult.observe(this) { dataResult ->
            dataResult ?: return@observe
            dataResult.success?.let {
                // For 14 or more gears the dialog stays up while the second batch is pending.
                if (!isFourteenGear) RequestDialog.dismiss(this)
                var tem = ""
                var beginSubIndex = -1
                var endSubIndex = -1
                var string = SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO()) ?: ""
                if (string != null && string.isNotEmpty()) {
                    // Second batch: value i becomes H_GEA[i + 14]. Indexes above maxGear are
                    // dropped, so with a total of 14 only H_GEA[14] of the six values is written.
                    if (isFourteenGearValue) {
                        RequestDialog.dismiss(this)
                        isFourteenGearValue = false
                        beginSubIndex = string.indexOf(
                            ",",
                            string.indexOf("H_GEA[13]")
                        )
                        //替换 H_GEA[13] 之后到 Q_NUM: 之前的档位值
                        if (beginSubIndex != -1) {
                            endSubIndex = string.indexOf("Q_NUM:", beginSubIndex)
                            if (endSubIndex != -1) {
                                tem = it.withIndex().joinToString("") { index ->
                                    if (index.index + 14 <= maxGear.toInt()) {
                                        "H_GEA[${index.index + 14}]:${index.value},"
                                    } else {
                                        ""
                                    }
                                }

                                val stringBuilder = StringBuilder().apply {
                                    append(string.substring(0, beginSubIndex))
                                    append(",")
                                    append(tem)
                                    append(string.substring(endSubIndex, string.length))
                                }
                                string = stringBuilder.toString()
                                SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), string)
                            }
                        }
                    } else {
                        // First batch of six: value i becomes H_GEA[i + 8], placed after H_GEA[7].
                        // With a total of 12, H_GEA[8] to H_GEA[12] are written and index 13 is
                        // dropped. Batches of any size other than 6 or 4 change nothing.
                        if (it.size == 6) {
                            // 处理数组长度为6的情况
                            if (isFourteenGear) {
                                isFourteenGear = false;
                                isFourteenGearValue = true
                                // The follow-up request is sent before this batch is spliced, but
                                // its result reaches this main-thread observer only later, so this
                                // splice finishes first.
                                deviceBean?.let { commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 2, 14,6) }
                            }
                            beginSubIndex = string.indexOf(
                                ",",
                                string.indexOf("H_GEA[7]")
                            )
                            //替换 H_GEA[7] 之后到 Q_NUM: 之前的档位值
                            if (beginSubIndex != -1) {
                                endSubIndex = string.indexOf("Q_NUM:", beginSubIndex)
                                if (endSubIndex != -1) {
                                    tem = it.withIndex().joinToString("") { index ->
                                        if (index.index + 8 <= maxGear.toInt()) {
                                            "H_GEA[${index.index + 8}]:${index.value},"
                                        } else {
                                            ""
                                        }
                                    }

                                    val stringBuilder = StringBuilder().apply {
                                        append(string.substring(0, beginSubIndex))
                                        append(",")
                                        append(tem)
                                        append(string.substring(endSubIndex, string.length))
                                    }
                                    string = stringBuilder.toString()
                                    SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), string)
                                }
                            }
                        } else if (it.size == 4) {
                            // 处理数组长度为4的情况
                            beginSubIndex = string.indexOf(
                                ",",
                                string.indexOf("H_GEA[3]")
                            )
                            //替换 H_GEA[3] 之后到 Q_NUM: 之前的档位值
                            if (beginSubIndex != -1) {
                                endSubIndex = string.indexOf("Q_NUM:", beginSubIndex)
                                if (endSubIndex != -1) {
                                    tem = it.withIndex().joinToString("") { index ->
                                        if (index.index + 4 <= maxGear.toInt()) {
                                            "H_GEA[${index.index + 4}]:${index.value},"
                                        } else {
                                            ""
                                        }
                                    }

                                    val stringBuilder = StringBuilder().apply {
                                        append(string.substring(0, beginSubIndex))
                                        append(",")
                                        append(tem)
                                        append(string.substring(endSubIndex, string.length))
                                    }
                                    string = stringBuilder.toString()
                                    SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), string)
                                }
                            }
                        }
                    }
                    LogUtils.d(TAG, "---------更换飞轮保存后的数据: ${SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())}")
                }
            }
            // An error only dismisses the dialog; isFourteenGear and isFourteenGearValue keep
            // their values.
            dataResult.error?.let {
                RequestDialog.dismiss(this)
            }
        }
    }
}
