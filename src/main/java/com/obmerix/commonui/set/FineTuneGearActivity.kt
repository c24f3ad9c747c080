/*
 * Shows a list of per-gear values for a bike's rear (type 0) and front (type 1) derailleur and
 * lets the user change them. A sticky DeviceListEvent supplies the device and a Bluetooth session,
 * then initData requests the full device info once. That result fills gearList and headGearList,
 * and refreshDeviceTypeData fetches the per-gear limits and reads gear values from the device in
 * batches of 6. Edits from the dialogs go to bikeViewModel.setGearUpValue, and its observer
 * updates the row, the stored device info and an optional change log, and also drives the
 * one-click restore chain. currentGearType decides which pair of lists, which command prefix and
 * which dialogs every step uses.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.session.SimpleSessionListener
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.FineTuneGearCoefficientDialog
import com.obmerix.commonutils.dialog.FineTuneGearDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.network.bean.GearMaxBean
import com.obmerix.commonutils.network.bean.TypeVo.GearsType
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import org.greenrobot.eventbus.Subscribe

/**
 * @Description 微调变速
 */
class FineTuneGearActivity : BaseActivity() {
    /**
     * Created in initView and shared by both sides; refreshDeviceTypeData swaps its list between
     * gearList and headGearList.
     */
    private var adapter: GearAdapter? = null
    /**
     * Shows the front/rear toggle buttons only when the device has a front derailleur, and does
     * nothing while deviceBean is null.
     */
    private fun setDeviceTypeView() {
        if (null != deviceBean) {
            if (deviceBean!!.kitBeanList!!.size > 0) {
                // Any kit entry with shifterType "1" sets the flag, and later entries cannot clear
                // it.
                var isKitTwo = false
                for (k in deviceBean!!.kitBeanList!!) {
                    if (k.shifterType == "1") {
                        isKitTwo = true
                    }
                }
                if (isKitTwo) {
                    findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                    findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                    findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                }
            } else {
                // With no kit entries, the choice comes from typeKey, and only RoadBIke shows the
                // toggles. currentDeviceType is also stored here and later reused.
                currentDeviceType = DeviceUtil.checkGearsType(deviceBean!!.typeKey)
                when (currentDeviceType) {
                    GearsType.RoadBIke -> {
                        findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                        findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                    }
                    GearsType.RtoMBike -> {
                        findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                        findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                    }
                    else -> {
                        findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                        findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                    }
                }
            }

        }
    }
    // 前后拨
    private fun refreshDeviceTypeData(type: Int) {
        // Stored so the observers, the dialogs and one-click restore all act on the side chosen
        // here.
        currentGearType = type
        if (type == 1) {
            // Limits are fetched only once per side. The count sent is the number of known rear
            // gears, or "13" while gearList is still empty; with 11 rear gears it sends "11".
            if (headMaxList.size == 0) {
                deviceBean?.let {
                    it.type?.let { productId ->
                        deviceViewModel.listGearByProductId(productId, 1, if(gearList.size!=0)gearList.size.toString() else "13")
                    }
                }
            } else {
                // Copies the limits by position: gear i takes its maximum from initData and its
                // coefficient from coefficient, or 0 when that is blank. The size check keeps
                // index i inside headMaxList.
                if (headGearList.size <= headMaxList.size) {
                    for (i in 0 until headGearList.size) {
                        headGearList[i].maximum = headMaxList[i].initData.toInt()
                        headGearList[i].coefficientValue = if (TextUtils.isEmpty(headMaxList[i].coefficient)) {
                            0
                        } else {
                            headMaxList[i].coefficient.toInt()
                        }
                    }
                }
            }
            adapter?.setList(headGearList)
        } else {
            // Hides the tip animation that startTipsGif may have left visible.
            findViewById<ImageView>(R.id.activity_fine_tune_gear_iv).visibility = View.GONE
            if (maxList.size == 0) {
                deviceBean?.let {
                    it.type?.let { productId ->
                        deviceViewModel.listGearByProductId(productId, 2, if(gearList.size!=0)gearList.size.toString() else "13")
                    }
                }
            } else {
                // Same positional copy as for the front side, using the rear lists.
                if (gearList.size <= maxList.size) {
                    for (i in 0 until gearList.size) {
                        gearList[i].maximum = maxList[i].initData.toInt()
                        gearList[i].coefficientValue = if (TextUtils.isEmpty(maxList[i].coefficient)) {
                            0
                        } else {
                            maxList[i].coefficient.toInt()
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }
            adapter?.setList(gearList)
        }
        // The first switch to each side shows a one-time prompt. isShowHead and isShowAfter limit
        // it to once per activity instance.
        if (type != 0) {
            if (!isShowHead) {
                isShowHead = true
                val dialog = PromptDialog(this@FineTuneGearActivity)
                dialog.setTitle(getString(com.obmerix.map.R.string.public_module_hint))
                dialog.setContent(getString(R.string.public_module_do_not_adjust_the_front_derailleur))
                dialog.isShowCancel(false)
                // The front prompt has no cancel button, and its listener ignores both callbacks,
                // so it only informs the user.
                dialog.setOnConfirmListener(FrontDerailleurPromptListener())
                dialog.show()
            }
        } else {
            if (!isShowAfter) {
                isShowAfter = true
                // 找到对应的提示文字
                var content = getString(R.string.transmission_settings_hb_gearvalue_change_tip)
                deviceBean?.let {
                    // 套件综合处理变速英文描述显示
                    if (it.kitBeanList!!.size > 0) {
                        var isKitTwo = false
                        for (k in deviceBean!!.kitBeanList!!) {
                            if (k.shifterType == "1") {
                                isKitTwo = true
                            }
                        }
                        if (!isKitTwo) {
                            content = getString(R.string.transmission_settings_bike_gearvalue_change_tip)
                        }
                    } else {
                        currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                        when (currentDeviceType) {
                            GearsType.RoadBIke -> {}
                            GearsType.RtoMBike -> content = getString(R.string.transmission_settings_bike_gearvalue_change_tip)
                            GearsType.OXTwoBike -> content = getString(R.string.transmission_settings_bike_gearvalue_change_tip)
                            else -> content = getString(R.string.transmission_settings_bike_gearvalue_change_tip)
                        }
                    }
                }
                // Unlike the front prompt, this one offers cancel, and cancelling closes the whole
                // activity.
                val dialog = PromptDialog(this@FineTuneGearActivity)
                dialog.setTitle(getString(com.obmerix.map.R.string.public_module_hint))
                dialog.setContent(content)
                dialog.isShowCancel(true)
                dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {}

                    override fun onCancel() {
                        finish()
                    }
                })
                dialog.show()
            }
        }
        // Only these three device types read gear values from the device. Other types show only
        // the values from the full device info.
        deviceBean?.let {
            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
            when (currentDeviceType) {
                GearsType.RoadBIke, GearsType.RtoMBike, GearsType.OXTwoBike -> {
                    if (type == 0) {
                        // Reading resumes at the next unread rear gear (1-based), 6 at a time.
                        // With readH_data at 6 of 11 gears, the request starts at gear 7. The
                        // observer then continues until all gears are read.
                        if (readH_data < gearList.size) {
                            deviceBean?.let { bean ->
                                RequestDialog.show(this)
                                commonViewModel.getFrontAndRearDerailleurGearValuesInfo(
                                    bean,
                                    2,
                                    readH_data + 1,
                                    6
                                )
                            }
                        }
                    } else {
                        // The front side is read once, one batch of 6 from gear 1. The request is
                        // skipped when readQ_data is no longer 0, so toggling back does not read
                        // again.
                        if (readQ_data == 0) {
                            deviceBean?.let { bean ->
                                RequestDialog.show(this)
                                commonViewModel.getFrontAndRearDerailleurGearValuesInfo(
                                    bean,
                                    1,
                                    1,
                                    6
                                )
                            }
                        }
                    }
                }
                else -> {}
            }
        }

    }


    override fun setLayoutViewId(): Int {
        return R.layout.activity_fine_tune_gear
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text =
            getString(R.string.transmission_settings_variable_speed_mode_fine_tune_the_gear)
        findViewById<RecyclerView>(R.id.rv_gears).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // initListener attaches its listeners through adapter?., so they are attached only if the
        // adapter already exists when it runs.
        adapter = GearAdapter()
        findViewById<RecyclerView>(R.id.rv_gears).adapter = adapter
    }


    // 点击选项
    protected override fun initListener() {
        // Starts writing each gear's initial limit back to the device, one gear at a time.
        findViewById<Button>(R.id.one_click).setOnClickListener { one_click_restore() }
        // 行点击
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = this.adapter?.getItem(position)
            // Before the dialog opens, the row's maximum is refreshed by gear number from the
            // active limit list. A non-numeric gear throws, is caught and leaves maximum as it
            // was.
            try {

                if (bean != null) {
                    bean.maximum =
                        bean.gear?.let { gear -> searchCurrentGearMax(gear.toInt()) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (bean != null) {
                // The dialog opens even when the maximum lookup failed.
                showFineTuneGearDialog(bean)
            }
        }
        // 子view点击
        adapter?.addChildClickViewIds(R.id.adapter_gear_tv_left, R.id.adapter_gear_tv_right)
        // The right text opens the edit dialog, subject to the role check. The left text plays the
        // tip animation for that row's position.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            var bean = this.adapter?.getItem(position)
            when (view.id) {
                R.id.adapter_gear_tv_right -> {
                    if (bean != null) {
                        // 非日语环境下角色为1的账号屏蔽变速微调操作
                        val role = SpUtils.getStringNotSp("current_account_role")
                        val isOphone = !PublicUtils.getCurrentLanguage().equals("ja")&& role=="1"
                        // Blocked accounts only see a left-aligned hint without cancel, and no
                        // value is sent to the device.
                        if(isOphone){
                            val dialog = PromptDialog(this)
                            dialog.setTitle(getString(com.obmerix.map.R.string.public_module_hint))
                            dialog.setContent(getString(R.string.public_module_qb_normal_user_not_tip))
                            dialog.isShowCancel(false)
                            dialog.setGravityType(Gravity.LEFT)
                            dialog.show()
                        }else{
                            showFineTuneGearDialog(bean)
                        }
                    }
                }
                R.id.adapter_gear_tv_left -> {
                    startTipsGif(position)
                }
            }
        }
        // 前次
        findViewById<Button>(R.id.bth_road_bike_front).setOnClickListener {
            // The backgrounds mark the chosen side before its data is refreshed.
            findViewById<Button>(R.id.bth_road_bike_front).setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg)
            findViewById<Button>(R.id.bth_road_bike_back).setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg)
            refreshDeviceTypeData(1)

        }
        // 后次
        findViewById<Button>(R.id.bth_road_bike_back).setOnClickListener {
            // Same as the front button but selects the rear side and list.
            findViewById<Button>(R.id.bth_road_bike_back).setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg)
            findViewById<Button>(R.id.bth_road_bike_front).setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg)
            refreshDeviceTypeData(0)

        }


    }

    /**
     * Makes the tip image visible and loads a raw GIF into it through Glide using an
     * android.resource URI. Positions 0 to 5 map to gif1 to gif6, and any other position keeps
     * gif1.
     */
    private fun startTipsGif(position: Int) {
        findViewById<ImageView>(R.id.activity_fine_tune_gear_iv).visibility = View.VISIBLE
        var uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif1)
        when (position) {
            0 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif1)
            1 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif2)
            2 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif3)
            3 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif4)
            4 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif5)
            5 -> uri = Uri.parse("android.resource://${packageName}/" + R.raw.gif6)
        }
        Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.activity_fine_tune_gear_iv))

    }

    /**
     * Every observer is tied to this activity's lifecycle, and each returns early on a null
     * result.
     */
    protected override fun initSubscribe() {
        deviceViewModel.apply {
            // 变速最小值最大值查询
            listGearByProductIdResult.observe(this@FineTuneGearActivity, { result ->
                if (null == result) {
                    return@observe
                }
                // The error case only shows a generic toast. A success in the same result is still
                // handled below.
                result.error?.let {
                    try {
                        Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                result.success?.let {
                    // An empty success leaves maxList empty, so refreshDeviceTypeData asks again
                    // on the next switch.
                    if (it.isNotEmpty()) {
                        maxList.clear()
                        maxList.addAll(it)
                        // The limits are kept even when there are fewer of them than gears. Only
                        // the copy into the rows is skipped then.
                        if (gearList.size <= maxList.size) {
                            for (i in 0 until gearList.size) {
                                gearList[i].maximum = maxList[i].initData.toInt()
                                gearList[i].coefficientValue =
                                    if (TextUtils.isEmpty(maxList[i].coefficient)) {
                                        0
                                    } else {
                                        maxList[i].coefficient.toInt()
                                    }
                            }
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            })
            // 变速最小值最大值查询
            listHeadGearByProductIdResult.observe(this@FineTuneGearActivity, { result ->
                if (null == result) {
                    return@observe
                }
                result.error?.let {
                    try {
                        Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Front limits are stored in headMaxList and copied into headGearList by position,
                // the same way as for the rear side.
                result.success?.let {
                    if (it.isNotEmpty()) {
                        headMaxList.clear()
                        headMaxList.addAll(it)
                        if (headGearList.size <= headMaxList.size) {
                            for (i in 0 until headGearList.size) {
                                headGearList[i].maximum = headMaxList[i].initData.toInt()
                                headGearList[i].coefficientValue =
                                    if (TextUtils.isEmpty(headMaxList[i].coefficient)) {
                                        0
                                    } else {
                                        headMaxList[i].coefficient.toInt()
                                    }
                            }
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            })


        }
        bikeViewModel.apply {
            // Receives the result of every setGearUpValue call: single edits, coefficient edits
            // and each step of one-click restore.
            setGearUpValueResult.observe(this@FineTuneGearActivity, { result ->
                if (null == result) {
                    return@observe
                }
                result.error?.let {
                    // An error stops the one-click chain, so no further gears are sent.
                    isOpenOneClick = false
                    RequestDialog.dismiss(this@FineTuneGearActivity)
                    try {
                        Kit.showSingleton(getString(R.string.public_module_unknown_error))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                result.success?.let {
                    // When a NEED_SAVE_RECORD event came in, the stored all-info string is kept as
                    // the "before" snapshot. This happens before upDataDeviceInfo below, so the
                    // snapshot still holds the old value.
                    if (isNeedSaveRecord) {
                        var device = SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())
                        if (device != null && device.length > 0){
                            beforeLock = device
                        }
                    }
                    // During one-click restore the loading dialog stays open until
                    // one_click_restore_process ends the chain.
                    if (!isOpenOneClick) RequestDialog.dismiss(this@FineTuneGearActivity)
                    dialogFineTuneGear?.apply {
                        dismiss()
                    }
                    coefficientDialog?.apply {
                        dismiss()
                    }
                    // 把后台返回的结果更新
                    gearBean?.let { beak ->
                        beak.gearValue = gearValue.toString()
                        // The row shown is gearBean, the bean recorded when the request was sent,
                        // so it gets the value that the device accepted.
                        adapter!!.notifyDataSetChanged()
                        // The key prefix depends on the side and the device type. Rear on the
                        // three types uses "H_GEA[n]", rear on other types uses "GEARS[n]", and
                        // front uses "Q_GEA[n]". For rear gear 3 on RoadBIke, "H_GEA[3]:" and
                        // gearValue go to upDataDeviceInfo.
                        if (currentGearType == 0) {
                            deviceBean?.let { bean ->
                                currentDeviceType = DeviceUtil.checkGearsType(bean.typeKey)
                                when (currentDeviceType) {
                                    GearsType.RoadBIke, GearsType.RtoMBike, GearsType.OXTwoBike ->{
                                        val blecmd = "H_GEA[${gearBean!!.gear}]:"
                                        curChangeGear = "H_GEA[${gearBean!!.gear}]"
                                        PublicUtils.upDataDeviceInfo(blecmd, ",", (gearValue).toString())
                                    }
                                    else -> {
                                        curChangeGear = "GEARS[${gearBean!!.gear}]"
                                        val blecmd = "GEARS[${gearBean!!.gear}]:"
                                        PublicUtils.upDataDeviceInfo(blecmd, ",", (gearValue).toString())
                                    }
                                }
                            }
                        } else {
                            curChangeGear = "Q_GEA[${gearBean!!.gear}]"
                            val blecmd = "Q_GEA[${gearBean!!.gear}]:"
                            PublicUtils.upDataDeviceInfo(blecmd, ",", (gearValue).toString())
                        }
                        // 做上传日志
                        if (isNeedSaveRecord) {
                            // The stored info read after the update becomes the "after" snapshot.
                            // The log gets type "2" for rear or "1" for front, with both snapshots
                            // converted to JSON.
                            val text = SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())
                            if (text != null && text.length > 0) {
                                afterContent = text
                                deviceBean?.let { bean ->
                                    var id = bean.id
                                    if (id != null) {
                                        deviceViewModel.updateDeviceLog(
                                            id,
                                            if (currentGearType == 0) "2" else "1",
                                            PublicUtils.convertToJSON(beforeLock),
                                            PublicUtils.convertToJSON(afterContent)
                                        );
                                    }
                                }
                            }
                        }

                        // Once isGetDeviceAllInfo is true, initData sends no new request.
                        initData()
                    }

                    // The snapshots and the record flag are cleared after every success, so a log
                    // covers only the change it follows.
                    afterContent = ""
                    beforeLock = ""
                    isNeedSaveRecord = false
                    // Each success sends the next gear, which is how the one-click chain moves
                    // forward.
                    if(isOpenOneClick) one_click_restore_process()

                }
            })
        }

        commonViewModel.apply {
            getDeviceAllInfoResult.observe(this@FineTuneGearActivity, { result ->
                if (null == result) {
                    return@observe
                }
                result.error?.let {
                    Kit.showErrorToast(it)
                }
                result.success?.let {
                    // 重复请求拦截过曹
                    if (handleNumber < 1) {
                        handleNumber += 1
                        gearList = it.gearList as ArrayList<GearBean>
                        headGearList = it.headGearList as ArrayList<GearBean>
                        // Front beans are marked isAfter false. The TRIMMING events use this flag
                        // to choose which list to step through.
                        for (bean in headGearList) bean.isAfter = false
                        // Starts fetching the limits and reading values for the side that is
                        // currently selected.
                        refreshDeviceTypeData(currentGearType)
                        adapter!!.notifyDataSetChanged()

                    }

                }
            })

            //  读取前后拨和变速器前拨同数量齿档
        getFrontAndRearDerailleurGearValuesInfoResult.observe(
                this@FineTuneGearActivity,
                { result ->
                    if (null == result) {
                        return@observe
                    }
                    result.success?.let {
                        // 后拨
                        if (currentGearType == 0) {
                            // Each returned value fills the next unread rear gear in order, and
                            // values beyond the list end are dropped. With 11 gears, a first batch
                            // of 6 fills indexes 0 to 5 and leaves readH_data at 6.
                            for (value in it) {
                                if (gearList.size > readH_data) {
                                    val bean = gearList.get(readH_data)
                                    bean.gearValue = value
                                    readH_data += 1
                                }
                            }
                            // 如果没读取完，可以继续读取其他数据
                            if (readH_data < gearList.size) {
                                // The next batch is requested only from here, so the read
                                // continues batch by batch until readH_data reaches gearList.size.
                                deviceBean?.let { bean ->
                                    RequestDialog.show(this@FineTuneGearActivity)
                                    commonViewModel.getFrontAndRearDerailleurGearValuesInfo(
                                        bean,
                                        2,
                                        readH_data + 1,
                                        6
                                    )
                                }
                            } else {
                                //读取完成，刷新界面
                                adapter!!.notifyDataSetChanged()
                                RequestDialog.dismiss(this@FineTuneGearActivity)

                            }

                            // 前拨
                        } else {
                            // The front side fills only as many gears as this single batch
                            // returns, from readQ_data on.
                            for (value in it) {
                                if (headGearList.size > readQ_data) {
                                    var bean = headGearList.get(readQ_data)
                                    bean.gearValue = value
                                    readQ_data += 1
                                }
                            }
                            RequestDialog.dismiss(this@FineTuneGearActivity)
                            adapter!!.notifyDataSetChanged()

                        }
                    }
                    // After an error no further batch is requested. readH_data and readQ_data keep
                    // their progress.
                    result.error?.let {
                        RequestDialog.dismiss(this@FineTuneGearActivity)
                    }
                })
        }


    }

    /**
     * Looks up the limit by gear number (num) rather than by position, in the list of the active
     * side. It returns 0 when the list is empty, no entry matches, or initData is not numeric. For
     * example, gear 3 with an entry of num 3 and initData "120" returns 120.
     */
    private fun searchCurrentGearMax(gear: Int): Int {
        var max = 0
        val gears = if (currentGearType == 1) {
            headMaxList
        } else {
            maxList
        }
        if (!gears.isEmpty()) {
            for (geark in gears) {
                if (geark.num == gear) {
                    try {
                        max = geark.initData.toInt()
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }
                }
            }
        }
        return max
    }

    /**
     * A single dialog is reused for all rows, and the TRIMMING events move it between rows.
     */
    var dialogFineTuneGear: com.obmerix.commonutils.dialog.FineTuneGearDialog? = null
    private fun showFineTuneGearDialog(selectedBean: GearBean) {

        // Cleared so a change log is written only if NEED_SAVE_RECORD arrives after this dialog
        // opens.
        isNeedSaveRecord = false

        val onConfirmListener: com.obmerix.commonutils.dialog.FineTuneGearDialog.OnConfirmListener =
            object : com.obmerix.commonutils.dialog.FineTuneGearDialog.OnConfirmListener {
                // Before sending, selectedBean and the parsed value are stored in gearBean and
                // gearValue for the result observer. An empty value is sent and stored as 0.
                override fun onConfirm(data: GearBean) {
                    deviceBean?.let { bean ->
                        RequestDialog.show(this@FineTuneGearActivity)
                        data.gear?.let { gear ->
                            data?.gearValue?.let {
                                gearBean = selectedBean;
                                gearValue = if (PublicUtils.isEmpty(it)) 0 else it.toInt()
                                // 设置变速后数据
                                bikeViewModel.setGearUpValue(
                                    bean, gear.toInt(),
                                    if (!PublicUtils.isEmpty(it)) it.toInt() else 0,
                                    currentGearType
                                )
                            }
                        }
                    }

                }
            }
        // The dialog is built on first use and later only swaps its bean. The listener is set
        // again each time so that it captures the current row.
        if (null == dialogFineTuneGear) {
            dialogFineTuneGear = com.obmerix.commonutils.dialog.FineTuneGearDialog(this)
            dialogFineTuneGear!!.setBean(selectedBean)
            dialogFineTuneGear!!.setOnConfirmListener(onConfirmListener)
        } else {
            dialogFineTuneGear!!.changeBean(selectedBean)
            dialogFineTuneGear!!.setOnConfirmListener(onConfirmListener)
        }

        dialogFineTuneGear!!.show()
    }


        /**
         * Counts handled full-info results, and the observer accepts only the first one.
         */
        var handleNumber : Int = 0
    /**
     * 一键恢复
     */


    var isOpenOneClick: Boolean = false
    /**
     * 1-based index of the gear currently being written by one-click restore.
     */
    var curGear = 1
    /**
     * Does nothing until the active side's limits have loaded. It sends gear 1 with the initData
     * of the first limit entry. Each later success calls one_click_restore_process for the next
     * gear.
     */
    fun one_click_restore() {
        if (currentGearType == 0 &&  maxList.size == 0) return
        if (currentGearType != 0 &&  headMaxList.size == 0) return
        isOpenOneClick = true
        curGear = 1
        deviceBean?.let { bean ->
            RequestDialog.show(this@FineTuneGearActivity)
            // 设置变速后数据
            gearValue =if(currentGearType==0) maxList[curGear - 1].initData.toInt() else  headMaxList[curGear - 1].initData.toInt()
            if(currentGearType==0) gearBean = gearList.get(curGear - 1) else gearBean = headGearList.get(curGear - 1)
            bikeViewModel.setGearUpValue(
                bean, 1,
                if(currentGearType==0) maxList[0].initData.toInt() else  headMaxList[0].initData.toInt(),
                currentGearType
            )
        }
    }
    var gearBean: GearBean? = null
    private var gearValue = 0
    /**
     * Moves to the next gear and sends that gear's initData from the limit list by position. With
     * 11 rear gears, 11 requests are sent, and the call after the 11th success ends the chain and
     * closes the loading dialog.
     */
    fun one_click_restore_process() {
        if (currentGearType == 0 &&   maxList.size == 0) return
        if (currentGearType != 0 &&  headMaxList.size == 0) return
        curGear += 1
        if (currentGearType == 0 &&   curGear > gearList.size || currentGearType != 0 && curGear > headGearList.size) {
            isOpenOneClick = false
            RequestDialog.dismiss(this@FineTuneGearActivity)
            return
        }
        deviceBean?.let { bean ->
            // 设置变速后数据
            gearValue = if(currentGearType==0) maxList[curGear - 1].initData.toInt() else headMaxList[curGear - 1].initData.toInt()
            if(currentGearType==0) gearBean = gearList.get(curGear - 1) else gearBean = headGearList.get(curGear - 1)
            bikeViewModel.setGearUpValue(bean, curGear, gearValue, currentGearType)
        }
    }

    /**
     * Reused across rows in the same way as dialogFineTuneGear.
     */
    var coefficientDialog: FineTuneGearCoefficientDialog? = null
    /**
     * The value sent is coefficientValueRefer minus the chosen coefficient, unless the reference
     * is -1, in which case the coefficient is sent unchanged. For example, a reference of 10 and a
     * coefficient of 3 sends 7.
     */
    private fun showFineTuneGearCoefficientDialog(selectedBean: GearBean) {
        val onConfirmListener: FineTuneGearCoefficientDialog.OnConfirmListener =
            object : FineTuneGearCoefficientDialog.OnConfirmListener {
                override fun onConfirm(data: GearBean, typeCoefficient: Int) {
                    var resultCoefficient: Int = typeCoefficient
                    adapter!!.notifyDataSetChanged()
                    deviceBean?.let { bean ->
                        data.gear?.let { gear ->
                            data.gearValue?.let {
                                RequestDialog.show(this@FineTuneGearActivity)
                                // 设置变速后数据
                                if (data.coefficientValueRefer != -1)
                                    resultCoefficient = data.coefficientValueRefer - typeCoefficient
                               bikeViewModel.setGearUpValue(
                                    bean, gear.toInt(),
                                    resultCoefficient,
                                    currentGearType
                                )
                                gearBean = selectedBean
                                // Stored for the result observer, which writes it into the row as
                                // gearValue.
                                gearValue = resultCoefficient
                            }
                        }
                    }
                }
            }
        if (null == coefficientDialog) {
            coefficientDialog = FineTuneGearCoefficientDialog(this)
            coefficientDialog!!.setBean(selectedBean)
            coefficientDialog!!.setOnConfirmListener(onConfirmListener)
        } else {
            coefficientDialog!!.changeBean(selectedBean)
            coefficientDialog!!.setOnConfirmListener(onConfirmListener)
        }
        coefficientDialog!!.show()
    }

    /**
     * Requests the full device info only once, and only after a device is known.
     */
    override fun initData() {
        deviceBean?.let {
            if ( !isGetDeviceAllInfo) {
                commonViewModel.getDeviceAllInfo(this, it)
                isGetDeviceAllInfo = true
            }
        }
    }

    /**
     * Filled only by the sticky DeviceListEvent.
     */
    private var deviceBean: DeviceBean? = null
    var session: ISession? = null

    // 是否已请求设备全部参数
    var isGetDeviceAllInfo =false

    /**
     * 1.接收推送的DeviceBean对象
     * 2.连接指定mac的蓝牙设备
     * 3.获取唯一的session会话对象
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        // Only events of type 0 are handled. Because the subscription is sticky, an event posted
        // before this activity registered is still delivered.
        if (0 == event.type) {
            event.`object`?.let { result ->
                deviceBean = (result as DeviceListResult).currentDeviceBean
                // An existing connection is reused. If it yields no session, the method returns
                // before loading data and before updating the toggle buttons.
                if (DeviceManager.isConnect(deviceBean?.mac)) {
                    session = DeviceManager.getSession(deviceBean?.mac)
                        ?: return
                        initData()
                } else {
                    // Without a connection, the device is connected with its stored password, and
                    // data loads once the session reports ready.
                    DeviceManager.connect(
                        deviceBean?.mac,
                        deviceBean?.password,
                         deviceBean?.typeKey?:"",
                        object : SimpleSessionListener() {
                            override fun onReady() {
                                session = DeviceManager.getSession(deviceBean?.mac)
                                initData()
                            }
                        })
                }
                // Runs right away and does not wait for the connection, since it needs only
                // deviceBean.
                setDeviceTypeView()
            }

        }
    }

    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            // 设备参数修改
            CommonEvent.NEED_SAVE_RECORD -> {
                // Marks the next successful write to be logged with before and after snapshots.
                isNeedSaveRecord = true
            }
            // 下一档
            CommonEvent.TRIMMING_GEAR_PLUS -> {
                // 切换到下一档
                if (dialogFineTuneGear != null) {
                    var bean = dialogFineTuneGear!!.getBean()
                    var indexNext: Int = 0
                    // Moves the dialog to the next row of the same side, found with indexOf, and
                    // stays put on the last row. A bean that is not in the list gives index -1,
                    // which moves to the first row.
                    if (bean.isAfter) {
                        indexNext = gearList.indexOf(bean)
                        if (indexNext < gearList.size - 1) {
                            var nextBean = gearList[indexNext + 1]
                            dialogFineTuneGear!!.changeBean(nextBean)
                        }
                    } else if (bean.isAfter == false) {
                        indexNext = headGearList.indexOf(bean)
                        if (indexNext < headGearList.size - 1) {
                            var nextBean = headGearList[indexNext + 1]
                            dialogFineTuneGear!!.changeBean(nextBean)
                        }
                    }
                }
            }
            // 上一档
            CommonEvent.TRIMMING_GEAR_REDUCE -> {
                if (dialogFineTuneGear != null) {
                    var bean = dialogFineTuneGear!!.getBean()
                    // Moves to the previous row unless the gear string is "1".
                    if (bean.isAfter && bean.gear.equals("1", false) == false) {
                        val index = gearList.indexOf(bean)
                        val bean = gearList[index - 1]
                        dialogFineTuneGear!!.changeBean(bean)
                    } else if (bean.isAfter == false && bean.gear.equals("1", false) == false) {
                        val index = headGearList.indexOf(bean)
                        val bean = headGearList[index - 1]
                        dialogFineTuneGear!!.changeBean(bean)
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        private const val TAG = "FineTuneGearActivity"

        /**
         * Starts the screen with no extras. The device arrives through the sticky DeviceListEvent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FineTuneGearActivity::class.java))
        }
    }

    // 当前前后拨 0是后拨，1是前拨
    private var currentGearType: Int = 0

    /**
     * Created lazily through the factory, so the same ViewModel instance is reused for the
     * activity's lifetime.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        val factory = ViewModelFactory(this@FineTuneGearActivity)
        ViewModelProvider(
            this@FineTuneGearActivity,
            factory
        ).get(DeviceViewModel::class.java)
    }
    private val commonViewModel: CommonViewModel by lazy {
        val factory =  CommonViewModelFactory(this@FineTuneGearActivity)
        ViewModelProvider(
            this@FineTuneGearActivity,
            factory
        ).get(CommonViewModel::class.java)
    }

    // 设备变速类型
    var currentDeviceType: GearsType = GearsType.MountainBike

    // 当前读取到的数据角标
    var readH_data: Int = 0
    /**
     * Number of front gears already filled from device reads.
     */
    var readQ_data: Int = 0


    /**
     * Rear limits, matched to gearList by position in the copies and by num in
     * searchCurrentGearMax.
     */
    var maxList: ArrayList<GearMaxBean> = ArrayList()
    var gearList: ArrayList<GearBean> = ArrayList() // 后拨列表
    var headMaxList: ArrayList<GearMaxBean> = ArrayList()
    var headGearList: ArrayList<GearBean> = ArrayList() // 前拨列表

    // 是否需要保存操作记录
    var isNeedSaveRecord: Boolean = false
    /**
     * Holds the "after" snapshot of the stored info until the change log is sent.
     */
    private var afterContent: String = ""
    /**
     * Holds the "before" snapshot taken before the update is applied.
     */
    private var beforeLock: String = ""

    // 记录操作的变速档位
    var curChangeGear: String = ""

    /**
     * One-time flags for the front and rear prompts in refreshDeviceTypeData.
     */
    var isShowHead: Boolean = false
    var isShowAfter: Boolean = false

    private val bikeViewModel: BikeViewModel by lazy {
        val factory = CommonViewModelFactory(this@FineTuneGearActivity)
        ViewModelProvider(
            this@FineTuneGearActivity,
            factory
        ).get(BikeViewModel::class.java)
    }
    var isSynData: Boolean = false
}
