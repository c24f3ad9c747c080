/*
 * Lets the user step a bike's derailleur up or down and fine-tune the stored value for the gear
 * currently engaged. A sticky DeviceListEvent supplies deviceBean and reruns initData, which asks
 * CommonViewModel for the device's full info and current gear. The LiveData observers in
 * initSubscribe then fill gearList and headGearList, the totals, the current gears and the
 * per-gear limits, and redraw through setDataToUIList and changeNumberUI. currentGearType picks
 * the side (0 drives rearLifting, 1 drives frontLifting), and refreshDeviceTypeData copies that
 * side's cached total and current gear into totalGear and currentGear. Shift gestures call
 * BikeViewModel directly or post a sticky SET_REARSHIFTING event. The confirm button checks the
 * typed value against minValue and maxValue, then sends setGearUpValue; its result updates the
 * cached device info and can write a device log.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltavex.support.ble.core.ISession
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.network.bean.GearMaxBean
import com.obmerix.commonutils.network.bean.GearUiBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.ClickUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.MyGestureDetector

import org.greenrobot.eventbus.Subscribe

/**
 * 设置变速 调档
 */
class ShiftSwitchActivity : BaseActivity() {
    companion object {
        private const val TAG = "ShiftSwitchActivity"

        /**
         * Only the target class goes into the Intent. The device arrives later through the sticky
         * DeviceListEvent handled in getDeviceBean.
         */
        fun start(context: Context) {
            val intent = Intent(context, ShiftSwitchActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the ViewModel is looked up on first use and is scoped to this activity through
     * ViewModelProvider. It serves the lift calls and setGearUpValue.
     */
    internal val bikeViewModel: BikeViewModel by lazy {
        val factory = CommonViewModelFactory(this)
        ViewModelProvider(this, factory).get(BikeViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        val factory = CommonViewModelFactory(this)
        ViewModelProvider(this, factory).get(CommonViewModel::class.java)
    }

    /**
     * Built with this module's ViewModelFactory rather than CommonViewModelFactory. It serves the
     * per-gear limit lists (listGearByProductId) and updateDeviceLog.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory).get(DeviceViewModel::class.java)
    }

    /**
     * Stays null until getDeviceBean handles a type 0 event. Device calls are wrapped in
     * deviceBean?.let, so nothing is requested before then.
     */
    internal var deviceBean: DeviceBean? = null

    var session: ISession? = null

    /**
     * The bean of the gear shown in the fine-tune panel. changeFineTuneGear sets it, and the
     * confirm button dereferences it with !!.
     */
    var gearBean: GearBean? = null
    internal var currentGearType: Int = 0//0 后调，1前调
    var currentDeviceType = TypeVo.GearsType.MountainBike
    /**
     * totalGear and currentGear are the working values for the side chosen by currentGearType.
     * backTotalGear/currentBackGear and headTotalGear/currentHeadGear keep each side's own copy,
     * and refreshDeviceTypeData copies the chosen pair in. headTotalGear is fixed at 2.
     */
    private var totalGear = 0
    private var currentGear = 0
    private var currentBackGear: Int = 0
    private var currentHeadGear: Int = 0
    private var headTotalGear = 2
    /**
     * Counts the getDeviceAllInfo results already handled. Only the first one, while this is below
     * 1, replaces gearList and headGearList.
     */
    var handleNumber = 0
    private var backTotalGear = 0
    /**
     * Rebuilt from scratch by setDataToUIList and handed to the adapter.
     */
    var gearUiList = ArrayList<GearUiBean>()
    var addGear = 0
    var reduceGear = 0
    private var adapter: GearUiAdapter? = null
    /**
     * Per-gear limits from listGearByProductId. Entry i supplies maximum and coefficientValue for
     * gearList[i] (or headGearList[i]), matched by index.
     */
    var maxList = ArrayList<GearMaxBean>()
    var gearList = ArrayList<GearBean>()
    var headMaxList = ArrayList<GearMaxBean>()
    var headGearList = ArrayList<GearBean>()
    private var hasMax: Boolean? = null
    /**
     * Number of gear values read so far for the front and rear lists. readH_data is also the next
     * rear index to fill and the paging cursor for the next request.
     */
    var readQ_data = 0
    var readH_data = 0
    /**
     * Set to true after a successful setGearUpValue. Shift calls then wait out the fast-click
     * window before they act.
     */
    var isJustNowModify = false//是否刚刚改过
    var timer_reduce: CountDownTimer? = null
    /**
     * Snapshots of the cached device info taken before and after a fine-tune write. They are sent
     * to updateDeviceLog and cleared afterwards.
     */
    private var beforeLock = ""
    private var afterContent = ""
    var curChangeGear = ""
    /**
     * Set by a DeviceListEvent of type 57 and cleared after the next successful fine-tune write.
     */
    var isNeedSaveRecord = false
    var isSelectStart = false
    var isSelectOne = true
    /**
     * While true, GET_HEAD_GEAR_RESULT events are ignored. Both lift result observers clear it.
     */
    var isUpshifting = false//正在调挡

    override fun setLayoutViewId(): Int {
        return R.layout.activity_shift_switch
    }

    /**
     * The RecyclerView is horizontal with reverseLayout true, so gear item 0 sits at the end edge.
     * changeNumberUI runs here before any data exists; with currentGear 0 it shows "00" and hides
     * the fine-tune panel.
     */
    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_variable_speed_mode_lf_bs_dwchange)
        findViewById<Button>(R.id.activity_shift_switch_btn_confirm).text =
            getString(R.string.public_module_zl_set_sure)
        val gears = findViewById<RecyclerView>(R.id.rv_gears)
        gears.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        adapter = GearUiAdapter()
        gears.adapter = adapter
        changeNumberUI()
        // 滑动的scrollView
        val scrollView = findViewById<ScrollView>(R.id.activity_shift_switch_scroll)
        PublicUtils.scrollViewSlidingConflict(this, scrollView)
        switchSelectState()
    }

    /**
     * Runs each time getDeviceBean receives a type 0 event. It requests all device info, sets the
     * front/rear button visibility, then selects the rear side, which requests the current rear
     * gear and the limit list.
     */
    override fun initData() {
        deviceBean?.let {
            commonViewModel.getDeviceAllInfo(this, it)
        }
        setDeviceTypeView()
        refreshDeviceTypeData(0)
        timer_reduce = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }
    }

    /**
     * When kitBeanList has entries, the front/rear buttons show if any kit has shifterType "1"; a
     * null kitBeanList throws at the !!. With no kits, the gears type from typeKey decides, and
     * only RoadBIke shows the buttons. Nothing changes while deviceBean is null.
     */
    private fun setDeviceTypeView() {
        deviceBean?.let {
            if (it.kitBeanList!!.size > 0) {
                var isShifter = false
                it.kitBeanList!!.forEach { it1 ->
                    if (it1.shifterType == "1") {
                        isShifter = true
                    }
                }
                if (isShifter) {
                    findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                    findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                    findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                }
            } else {
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke -> {
                        findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                        findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                    }

                    TypeVo.GearsType.RtoMBike -> {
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

    /**
     * MyGestureDetector decides which of the three lambdas runs. The first adds a gear by direct
     * call. The second adds through the event bus for RoadBIke, RtoMBike and OXTwoBike and shows a
     * toast for other types. The third posts SET_REARSHIFTING 0, but only on the rear side and for
     * those same three types.
     */
    override fun initListener() {
        val detector = MyGestureDetector()
        detector.setListener({
            setAddGear(true)
        }, {
            deviceBean?.let {
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke -> {
                        setAddGear(false)
                    }

                    TypeVo.GearsType.RtoMBike,
                    TypeVo.GearsType.OXTwoBike -> {
                        setAddGear(false)
                    }

                    else -> {
                        Kit.showSuccessToast(getString(com.obmerix.map.R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }
        }, {
            if (currentGearType == 0) {
                deviceBean?.let {
                    currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                    when (currentDeviceType) {
                        TypeVo.GearsType.RoadBIke -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }

                        TypeVo.GearsType.RtoMBike,
                        TypeVo.GearsType.OXTwoBike -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }

                        else -> {}
                    }
                }
            }
        })
        // Each touch goes both to the framework GestureDetector and, raw, to
        // detector.setTouchEvent. Returning true consumes the event, so the layout keeps getting
        // the rest of the gesture.
        val gd = GestureDetector(this, detector)//得到GestureDetector的对象
        findViewById<LinearLayout>(R.id.plus_layout).setOnTouchListener { _, event ->
            gd.onTouchEvent(event)
            detector.setTouchEvent(event)
            true
        }
        // Mirror of the plus detector for downshifts. It calls setReduceGear with the same
        // three-way split and the same SET_REARSHIFTING 0 release on the rear side.
        val detectorReduce = MyGestureDetector()
        detectorReduce.setListener({
            setReduceGear(true)
        }, {
            deviceBean?.let {
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke -> {
                        setReduceGear(false)
                    }

                    TypeVo.GearsType.RtoMBike,
                    TypeVo.GearsType.OXTwoBike -> {
                        setReduceGear(false)
                    }

                    else -> {
                        Kit.showSuccessToast(getString(com.obmerix.map.R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }
        }, {
            if (currentGearType == 0) {
                deviceBean?.let {
                    currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                    when (currentDeviceType) {
                        TypeVo.GearsType.RoadBIke -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }

                        TypeVo.GearsType.RtoMBike,
                        TypeVo.GearsType.OXTwoBike -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }

                        else -> {}
                    }
                }
            }
        })
        val gdReduce = GestureDetector(this, detectorReduce)//得到GestureDetector的对象
        findViewById<LinearLayout>(R.id.reduce_layout).setOnTouchListener { _, event ->
            gdReduce.onTouchEvent(event)
            detectorReduce.setTouchEvent(event)
            true
        }

        // Selects the front side. It swaps the button highlight, puts the reduce icon on the left
        // and plus on the right, sets the front tip text and reloads state through
        // refreshDeviceTypeData(1).
        findViewById<Button>(R.id.bth_road_bike_front).setOnClickListener {
            findViewById<Button>(R.id.bth_road_bike_front).setBackgroundResource(R.drawable.btn_selected_bg)
            findViewById<Button>(R.id.bth_road_bike_back).setBackgroundResource(R.drawable.btn_unselecte_bg)
            findViewById<ImageView>(R.id.activity_shift_switch_left).setImageResource(R.drawable.reduce_logo)
            findViewById<ImageView>(R.id.activity_shift_switch_right).setImageResource(R.drawable.plus_logo)
            findViewById<TextView>(R.id.activity_shift_switch_tips).text =
                getString(R.string.transmission_settings_variable_speed_mode_qb_change_gear_tip)
            refreshDeviceTypeData(1)
        }
        // Selects the rear side, with the icons in the opposite places. refreshDeviceTypeData(0)
        // runs before the tip text is set.
        findViewById<Button>(R.id.bth_road_bike_back).setOnClickListener {
            findViewById<Button>(R.id.bth_road_bike_back).setBackgroundResource(R.drawable.btn_selected_bg)
            findViewById<Button>(R.id.bth_road_bike_front).setBackgroundResource(R.drawable.btn_unselecte_bg)
            findViewById<ImageView>(R.id.activity_shift_switch_left).setImageResource(R.drawable.plus_logo)
            findViewById<ImageView>(R.id.activity_shift_switch_right).setImageResource(R.drawable.reduce_logo)
            refreshDeviceTypeData(0)
            findViewById<TextView>(R.id.activity_shift_switch_tips).text =
                getString(R.string.transmission_settings_variable_speed_mode_lf_gear_change_tip)
        }
        // Order matters here. The role check comes first, then the empty check, then the bounds
        // set by changeFineTuneGear. Input that is not an Int, such as an overflowing number,
        // gets the same range error toast.
        findViewById<Button>(R.id.activity_shift_switch_btn_confirm).setOnClickListener {
            val role = SpUtils.getStringNotSp("current_account_role")
            val isNormalAccount = role == "1"//当前账号是普通用户
            // Normal accounts cannot confirm a front value. They get an information dialog with no
            // cancel button, and nothing is sent.
            if (isNormalAccount && currentGearType != 0) {
                //当前用户是普通用户的时候，不能调节前档
                val dialog = PromptDialog(this)
                dialog.setTitle(getString(com.obmerix.map.R.string.public_module_hint))
                dialog.setContent(getString(R.string.public_module_qb_normal_user_not_tip))
                dialog.isShowCancel(false)
                dialog.setGravityType(3)
                dialog.show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_gear).text.isNullOrEmpty()) {
                val text = getString(com.obmerix.commonutils.R.string.transmission_settings_variable_speed_mode_please_input_fine_tune_data)
                Kit.showErrorToast(text)
                return@setOnClickListener
            }
            var isEnable = true
            // minValue and maxValue come from the last changeFineTuneGear call. Example: a normal
            // account with a non-isAfter bean whose maximum is 1000 gets 850..1150, so an input of
            // 1200 is rejected. The toast text is whatever tv_current_gear_value holds.
            val minCount2:Int = minValue
            val maxCount2:Int = maxValue
            val inputValue = findViewById<EditText>(R.id.et_gear).text.toString().toIntOrNull()
            if (inputValue == null || minCount2 > inputValue ||
                maxCount2 < inputValue
            ) {
                Kit.showErrorToast(findViewById<TextView>(R.id.tv_current_gear_value).text.toString())
                return@setOnClickListener
            }
            // This second check applies only to isAfter beans and uses ±200 around maximum; &&
            // binds tighter than ||. Example: with maximum 1000, a normal account entering 1300
            // sets isEnable to false and gets a confirmation dialog instead of a rejection.
            // Non-normal accounts always pass. gearBean!! throws if changeFineTuneGear never set
            // it.
            if (gearBean!!.isAfter) {
            val maxCount:Int = maximum
            val rangeVal:Int = rangeValue
            if (maxCount - rangeVal <= findViewById<EditText>(R.id.et_gear).text.toString().toInt() &&
            maxCount + rangeVal >= findViewById<EditText>(R.id.et_gear).text.toString().toInt() ||
            !isNormalAccount
                ) {
                //数据校验成功
            } else {
                isEnable = false
            }
            }
            // Both branches perform the same write. The dialog branch runs it only after the user
            // confirms.
            if (!isEnable && isNormalAccount) {
                val dialog = PromptDialog(this)
                dialog.setTitle(getString(com.obmerix.commonutils.R.string.public_module_hint))
                dialog.setContent(getString(com.obmerix.commonutils.R.string.public_module_exceeds_the_system_limit))
                dialog.isShowCancel(true)
                dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onCancel() {}
                    override fun onConfirm() {
                        //设置数据到车上
                        gearBean.let {
                            // Stores the typed text on the bean first; the value sent below is
                            // read back from the bean.
                            it?.gearValue = findViewById<EditText>(R.id.et_gear).text.toString()
                        }
                        gearBean?.let {
                            deviceBean?.let { device ->
                                RequestDialog.show(this@ShiftSwitchActivity)
                                it.gear?.let { gear ->
                                    it.gearValue?.let { value ->
                                        gearValue = value.toInt()
                                        // Arguments are the device, the gear number, the new value
                                        // and the side. The RequestDialog shown above is dismissed
                                        // by the setGearUpValueResult observer.
                                        bikeViewModel.setGearUpValue(
                                            device,
                                            gear.toInt(),
                                            value.toInt(),
                                            currentGearType
                                        )
                                    }
                                }
                            }
                        }
                    }

                })
                dialog.show()
            } else {
                //设置数据到车上
                gearBean.let {
                    // Same write as the dialog's onConfirm: text onto the bean, loading dialog,
                    // then setGearUpValue with the side in currentGearType.
                    it?.gearValue = findViewById<EditText>(R.id.et_gear).text.toString()
                }
                gearBean?.let {
                    deviceBean?.let { device ->
                        RequestDialog.show(this@ShiftSwitchActivity)
                        it.gear?.let { gear ->
                            it.gearValue?.let { value ->
                                gearValue = value.toInt()
                                bikeViewModel.setGearUpValue(device, gear.toInt(), value.toInt(), currentGearType)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 减档
     */
    private fun setReduceGear(isOnClick: Boolean) {
        // Looks up the gears type and stores it in currentDeviceType. RtoMBike and OXTwoBike skip
        // the protection check. Other types refuse a rear downshift when currentGear ≤ 3,
        // currentHeadGear is 1 and Configuration.CUR_DEVICE_BACK_PROTECT is set; for example, rear
        // gear 3 with front gear 1 only shows a toast.
        val deviceType = deviceBean?.let {
            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
            currentDeviceType
        }
        when (deviceType) {
            TypeVo.GearsType.RtoMBike,
            TypeVo.GearsType.OXTwoBike -> {

            }

            else -> {
                // 后低小于三档，请在前调两档的时候减档
                if (currentGearType == 0 &&
                    currentGear <= 3 &&
                    currentHeadGear == 1 &&
                    Configuration.CUR_DEVICE_BACK_PROTECT
                ) {
                    Kit.showErrorToast(getString(R.string.public_module_when_the_front_derailleur))
                    return
                }
            }
        }
        // The window is keyed on the confirm button's id and opened by the setGearUpValueResult
        // observer. Inside it, the call shows a loading dialog and retries itself after
        // ClickUtils.getFastResidueTime. The retry goes through this check again, and
        // isJustNowModify is cleared only once a call gets past it.
        if (isJustNowModify && ClickUtils.isFastClick(
                1000,
                findViewById<Button>(R.id.activity_shift_switch_btn_confirm).id
            )
        ) {
            RequestDialog.show(this)
            Handler(Looper.getMainLooper()).postDelayed({
                RequestDialog.dismiss(this)
                setReduceGear(isOnClick)
            }, ClickUtils.getFastResidueTime(findViewById<Button>(R.id.activity_shift_switch_btn_confirm).id))
            return
        }
        isJustNowModify = false
        // On the rear side a downshift needs currentGear > 1. A direct call (isOnClick) lifts
        // through BikeViewModel and marks isUpshifting. Otherwise it posts SET_REARSHIFTING 2 and
        // zeroes the counters. currentGear itself is updated later, by a gear result or event.
        if (currentGearType == 0) {
            if (currentGear > 1) {
                //目前是后档
                if (isOnClick) {
                    deviceBean?.let {
                        isUpshifting = true
                        bikeViewModel.rearLifting(it, false)
                    }
                } else {
                    BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 2))
                    addGear = 0
                    reduceGear = 0
                }
            } else {
                Kit.showErrorToast(getString(R.string.riding_switch_gear_minimum_value_reached))
            }
        } else {
            // On the front side a downshift is only sent from gear 2. The strip is redrawn before
            // frontLifting is called.
            if (currentGear == 2) {
                setDataToUIList()
                changeNumberUI()
                deviceBean?.let {
                    bikeViewModel.frontLifting(it, false)
                }
            } else {
                Kit.showErrorToast(getString(R.string.transmission_settings_variable_speed_mode_maximum_value_reached))
            }
        }
    }

    /**
     * 这里加档
     */
    private fun setAddGear(isOnClick: Boolean) {
        // Same fast-click wait and self-retry as setReduceGear.
        if (isJustNowModify && ClickUtils.isFastClick(
                1000,
                findViewById<Button>(R.id.activity_shift_switch_btn_confirm).id
            )
        ) {
            RequestDialog.show(this)
            Handler(Looper.getMainLooper()).postDelayed({
                RequestDialog.dismiss(this)
                setAddGear(isOnClick)
            }, ClickUtils.getFastResidueTime(findViewById<Button>(R.id.activity_shift_switch_btn_confirm).id))
            return
        }
        isJustNowModify = false
        // On the rear side the maximum must be known (totalGear > 0) and not yet reached. Example:
        // with totalGear 11 and currentGear 11, it shows the maximum toast and sends nothing. The
        // strip and number are redrawn whichever branch runs.
        if (currentGearType == 0) {
            if (totalGear > 0) {
                if (totalGear > currentGear) {
                    if (isOnClick) {
                        deviceBean?.let {
                            bikeViewModel.rearLifting(it, true)
                        }
                    } else {
                        BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 1))
                        addGear = 0
                        reduceGear = 0
                    }
                } else {
                    Kit.showErrorToast(getString(R.string.transmission_settings_variable_speed_mode_maximum_value_reached))
                }
                setDataToUIList()
            } else {
                Log.i("TAG", "：$currentGear  :$reduceGear")
                Kit.showErrorToast(getString(R.string.transmission_settings_variable_speed_mode_getting_maximum_gear_information))
            }
            changeNumberUI()
        } else {
            // On the front side currentGear is set to 2 before frontLifting is sent. isUpshifting
            // keeps incoming GET_HEAD_GEAR_RESULT events from overwriting that value until the
            // lift result arrives.
            if (currentGear == 1) {
                currentGear = 2
                setDataToUIList()
                changeNumberUI()
                deviceBean?.let {
                    isUpshifting = true
                    bikeViewModel.frontLifting(it, true)
                }
            } else {
                Kit.showErrorToast(getString(R.string.riding_switch_gear_minimum_value_reached))
            }
        }
    }

    /**
     * Switches the side (0 rear, 1 front), asks the device for that side's current gear, and
     * copies the cached total and current gear into the working fields before redrawing. It then
     * makes sure the limit list exists, fetching it if empty or else copying it onto the beans by
     * index. Last, for RoadBIke, RtoMBike and OXTwoBike it starts reading gear values from the
     * device.
     */
    private fun refreshDeviceTypeData(i: Int) {
        currentGearType = i
        if (i == 1) {
            //获取当前档位
            deviceBean?.let {
                commonViewModel.getCurrentFontGear(this, it)
            }
            //获取前调档位
            totalGear = headTotalGear
            currentGear = currentHeadGear
        } else {
            deviceBean?.let {
                commonViewModel.getCurrentGear(this, it)
            }
            totalGear = backTotalGear
            currentGear = currentBackGear
        }
        setDataToUIList()
        changeNumberUI()
        if (i == 1) {
            if (headMaxList.size == 0) {
                deviceBean?.let {
                    if (it.type != null) {
                        // Fetches the front limit list. The result arrives in
                        // listHeadGearByProductIdResult.
                        deviceViewModel.listGearByProductId(it.type!!, 1, "")
                    }
                }
            } else {
                if (headGearList.size <= headMaxList.size) {
                    // Copies only when the bean list is not longer than the limit list.
                    // Non-numeric initData or coefficient text throws NumberFormatException here;
                    // an empty coefficient becomes 0.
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
        } else {
            if (maxList.size == 0) {
                deviceBean?.let {
                    if (it.type != null) {
                        // Fetches the rear limit list and passes the number of rear beans as its
                        // third argument. While gearList is still empty, the literal "13" is
                        // passed instead.
                        deviceViewModel.listGearByProductId(
                            it.type!!, 2,
                            if (gearList.size == 0) {
                                "13"
                            } else {
                                gearList.size.toString()
                            }
                        )
                    }
                }
            } else {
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
        }
        if (deviceBean != null) {
            currentDeviceType = DeviceUtil.checkGearsType(deviceBean!!.typeKey)
            when (currentDeviceType) {
                TypeVo.GearsType.RoadBIke,
                TypeVo.GearsType.RtoMBike,
                TypeVo.GearsType.OXTwoBike -> {
                    // Rear values are read in chunks of 6, starting after the readH_data values
                    // already read. Example: with 11 rear beans and readH_data 0, it requests
                    // start 1, count 6. The observer then fills indices 0..5 and requests start 7
                    // for the rest.
                    if (i == 0) {
                        if (readH_data < gearList.size) {
                            deviceBean?.let {
                                RequestDialog.show(this)
                                commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 2, readH_data + 1, 6)
                            }
                        }
                    } else {
                        // Front values are requested once, starting at 1 with count 6, and only
                        // while readQ_data is still 0.
                        if (readQ_data == 0) {
                            deviceBean?.let {
                                RequestDialog.show(this)
                                commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 1, 1, 6)
                            }
                        }
                    }
                }

                else -> {

                }
            }
        }
    }


    /**
     * Builds one GearUiBean per gear: state 1 before the current gear, 3 at it, 2 after it.
     * Example: totalGear 5 and currentGear 3 give states 1,1,3,2,2. currentGear 0 makes every
     * state 2. When totalGear is 0 the list and the loading dialog are both left untouched, and
     * any exception is printed and swallowed.
     */
    fun setDataToUIList() {
        try {
            Log.d(TAG, "setDataToUIList,totalGear:$totalGear")
            if (totalGear > 0) {
                gearUiList.clear()
                for (i in 0 until totalGear) {
                    if (i < currentGear - 1) {
                        //前档
                        gearUiList.add(GearUiBean(totalGear, i, 1))
                    } else if (i == currentGear - 1) {
                        //当前档
                        gearUiList.add(GearUiBean(totalGear, i, 3))
                    } else {
                        gearUiList.add(GearUiBean(totalGear, i, 2))
                    }
                }
                adapter?.currentGearType = 0
                adapter?.setList(gearUiList)
                RequestDialog.dismiss(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each observer ignores null results. Several of them redraw only when the reply belongs to
     * the side currently shown (currentGearType), so a reply for the other side just updates that
     * side's cached fields.
     */
    override fun initSubscribe() {
        commonViewModel.getDeviceAllInfoResult.observe(this, androidx.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            if (it.success != null) {
                //初始化数据
                backTotalGear = it.success.totalGear
                if (handleNumber < 1) {
                    handleNumber++
                    gearList = it.success.gearList as ArrayList<GearBean>
                    headGearList = it.success.headGearList as ArrayList<GearBean>
                    // Marks every front bean as not isAfter. That makes the confirm button skip
                    // the ±200 check for them and makes changeFineTuneGear use ±150 bounds for
                    // normal accounts.
                    headGearList.forEach { it1 -> it1.isAfter = false }
                    // Runs again now that the lists exist, so limits get copied and value reads
                    // start. It requests the current gear, not all info, so this observer does not
                    // trigger itself again.
                    refreshDeviceTypeData(currentGearType)
                    adapter!!.notifyDataSetChanged()
                }
                if (currentGearType == 0) {
                    totalGear = backTotalGear
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })
        commonViewModel.getCurrentGearResult.observe(this, androidx.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            if (it.success != null) {
                // The rear gear is cached whichever side is shown, but it only reaches the view
                // while the rear side is selected.
                currentBackGear = it.success
                if (currentGearType == 0) {
                    currentGear = currentBackGear
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })
        commonViewModel.getCurrentFontGearResult.observe(this, androidx.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error)
            }
            if (it.success != null) {
                // The raw front value is converted with PublicUtils.getHeandGear before it is
                // cached or shown. Non-numeric text throws at toInt.
                currentHeadGear = PublicUtils.getHeandGear(it.success.toInt())
                if (currentGearType == 1) {
                    currentGear = PublicUtils.getHeandGear(it.success.toInt())
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })
        bikeViewModel.setfrontLiftingResult.observe(this, androidx.lifecycle.Observer {
            // Cleared before the null check, so any emission ends the isUpshifting period. On
            // success, setDataToUIList also dismisses the loading dialog when totalGear > 0.
            isUpshifting = false
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error.toString())
                RequestDialog.dismiss(this)
            }
            if (it.success != null) {
                addGear = 0
                reduceGear = 0
                setDataToUIList()
            }
        })
        bikeViewModel.setRearLiftingResult.observe(this, androidx.lifecycle.Observer {
            // Same handling as the front lift result, for rear lifts.
            isUpshifting = false
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error.toString())
                RequestDialog.dismiss(this)
            }
            if (it.success != null) {
                addGear = 0
                reduceGear = 0
                setDataToUIList()
            }
        })
        deviceViewModel.listGearByProductIdResult.observe(this, androidx.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            // The when has only an else branch, so every error shows the same generic toast.
            if (it.error != null) {
                when (it.error) {
                    else -> {
                        try {
                            Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (it.success != null) {
                // An empty success list is ignored, which keeps the previous maxList. Limits are
                // copied only when gearList is not longer than maxList.
                if (it.success.isNotEmpty()) {
                    maxList.clear()
                    maxList.addAll(it.success)
                    if (gearList.size <= maxList.size) {
                        for (i in 0 until gearList.size) {
                            gearList[i].maximum = maxList[i].initData.toInt()
                            gearList[i].coefficientValue = if (TextUtils.isEmpty(maxList[i].coefficient)) {
                                0
                            } else {
                                maxList[i].coefficient.toInt()
                            }
                        }
                    }
                }
            }
        })
        deviceViewModel.listHeadGearByProductIdResult.observe(this, androidx.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                when (it.error) {
                    else -> {
                        try {
                            Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (it.success != null) {
                // Front version of the limit copy. This one also notifies the adapter.
                if (it.success.isNotEmpty()) {
                    headMaxList.clear()
                    headMaxList.addAll(it.success)
                    if (headGearList.size <= headMaxList.size) {
                        for (i in 0 until headGearList.size) {
                            headGearList[i].maximum = headMaxList[i].initData.toInt()
                            headGearList[i].coefficientValue = if (TextUtils.isEmpty(headMaxList[i].coefficient)) {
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
        commonViewModel.getFrontAndRearDerailleurGearValuesInfoResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.success != null) {
                // Rear values are written in order from readH_data, and values beyond the list
                // size are dropped. While unread beans remain, the next chunk is requested from
                // readH_data + 1. Once every bean has a value, the loading dialog is dismissed.
                if (currentGearType == 0) {
                    for (i in it.success) {
                        if (gearList.size > readH_data) {
                            gearList[readH_data].gearValue = i
                            readH_data++
                        }
                    }
                    if (readH_data < gearList.size) {
                        deviceBean?.let {
                            RequestDialog.show(this)
                            commonViewModel.getFrontAndRearDerailleurGearValuesInfo(it, 2, readH_data + 1, 6)
                        }
                    } else {
                        RequestDialog.dismiss(this@ShiftSwitchActivity)
                    }
                } else {
                    //前调
                    try {
                        // Front values are written from readQ_data onward. Running past the end of
                        // headGearList throws, and that exception is swallowed, so extra values
                        // are lost while the loading dialog still closes.
                        for (i in it.success) {
                            headGearList[readQ_data].gearValue = i
                            readQ_data++
                        }
                    } catch (ignored: Exception) {
                    }
                    RequestDialog.dismiss(this@ShiftSwitchActivity)
                }
            }
            // An error only closes the dialog. readH_data keeps its position, so the next
            // refreshDeviceTypeData(0) resumes from there.
            if (it.error != null) {
                when (it.error) {
                    else -> {
                        RequestDialog.dismiss(this@ShiftSwitchActivity)
                    }
                }
            }
        })
        bikeViewModel.setGearUpValueResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                when (it.error) {
                    else -> {
                        try {
                            Kit.showSingleton(getString(R.string.public_module_unknown_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Dismissed for both error and success.
            RequestDialog.dismiss(this)
            if (it.success != null) {
                isJustNowModify = true
                // Called for its side effect: it opens the 1000 ms window that makes setAddGear
                // and setReduceGear wait.
                ClickUtils.isFastClick(
                    1000,
                    findViewById<Button>(R.id.activity_shift_switch_btn_confirm).id
                )
                if (isNeedSaveRecord) {
                    //记录操作后的日志
                    val info = SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())
                    // The before snapshot is taken before upDataDeviceInfo changes the cached info
                    // below.
                    if (info != null && info.isNotEmpty()) {
                        beforeLock = info
                    }
                }
                gearBean?.let { curGear ->
                    curGear.gearValue = gearValue.toString()
                    if (currentGearType == 0) {
                        deviceBean?.let { deviceBean ->
                            currentDeviceType = DeviceUtil.checkGearsType(deviceBean.typeKey)
                            when (currentDeviceType) {
                                TypeVo.GearsType.RoadBIke -> {
                                    val gear = "H_GEA[${curGear.gear}]:"
                                    curChangeGear = "H_GEA[${curGear.gear}]"
                                    PublicUtils.upDataDeviceInfo(gear, ",", gearValue.toString())
                                }

                                TypeVo.GearsType.RtoMBike,
                                TypeVo.GearsType.OXTwoBike -> {
                                    val gear = "H_GEA[${curGear.gear}]:"
                                    curChangeGear = "H_GEA[${curGear.gear}]"
                                    PublicUtils.upDataDeviceInfo(gear, ",", gearValue.toString())
                                }

                                else -> {
                                    val gear = "GEARS[${curGear.gear}]:"
                                    curChangeGear = "GEARS[${curGear.gear}]"
                                    PublicUtils.upDataDeviceInfo(gear, ",", gearValue.toString())
                                }
                            }
                        }
                    } else {
                        val gear = "Q_GEA[${curGear.gear}]:"
                        curChangeGear = "Q_GEA[${curGear.gear}]"
                        PublicUtils.upDataDeviceInfo(gear, ",", gearValue.toString())
                    }
                    //记录操作后的日志
                    if (isNeedSaveRecord) {
                        // The after snapshot is read once the cache has been updated. The log call
                        // passes "2" for the rear side and "1" for the front, together with both
                        // snapshots run through PublicUtils.convertToJSON.
                        val info = SpUtils.getStringSp(SpUtils.GET_SP_DEVICE_ALL_INFO())
                        if (info != null && info.isNotEmpty()) {
                            //记录修改了的日志
                            afterContent = info
                            deviceBean?.let {
                                it.id?.let { deviceId ->
                                    deviceViewModel.updateDeviceLog(
                                        deviceId, if (currentGearType == 0) "2" else "1",
                                        PublicUtils.convertToJSON(beforeLock), PublicUtils.convertToJSON(afterContent)
                                    )
                                }
                            }
                        }
                    }
                }
                // Cleared on every success, whether or not a log was written.
                afterContent = ""
                beforeLock = ""
                isNeedSaveRecord = false
            }
        })
    }

    /**
     * On the rear side, single digits get a leading zero: 7 shows "07" and 12 shows "12". On the
     * front side, gear 1 shows "02" and any other single digit shows "01". The fine-tune panel
     * then follows the same currentGear.
     */
    private fun changeNumberUI() {
        if (currentGear.toString().length < 2) {
            //0-9
            if (currentGearType == 0) {
                //后档
                findViewById<TextView>(R.id.tv_number).text = "0$currentGear"
            } else {
                //前档
                if (currentGear == 1) {
                    findViewById<TextView>(R.id.tv_number).text = "02"
                } else {
                    findViewById<TextView>(R.id.tv_number).text = "01"
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_number).text = "$currentGear"
        }
        changeFineTuneGear(currentGear)
    }

    //微调档位的具体数据
    var gearValue: Int = 1
    /**
     * Bounds for the typed value and the +/- buttons, set in changeFineTuneGear. maxValue
     * 999999999 marks the unbounded case and hides the range text.
     */
    private var minValue: Int = 0
    private var maxValue: Int = 0
    private var maximum: Int = 0
    /**
     * Used for the ±200 check on isAfter beans in the confirm button and in the label.
     * rangeValue150 gives the ±150 bounds for other beans.
     */
    private var rangeValue = 200

    private var rangeValue150 = 150

    /**
     * 改变微调档位
     */
    private fun changeFineTuneGear(currentGear: Int) {
        // With no beans for the current side, or with currentGear 0, the panel and its value text
        // are hidden and gearBean is left unchanged.
        if (gearList.size == 0 && currentGearType == 0) {
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
            return
        }
        if (headGearList.size == 0 && currentGearType != 0) {
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
            return
        }
        if (currentGear == 0) {
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
            return
        }
        val beanList = if (currentGearType == 0) {
            gearList
        } else {
            headGearList
        }
        // On the rear side the index is currentGear - 1, clamped to the last bean. Example: with
        // 11 beans and currentGear 12 the index is 10, and the check below then hides the panel.
        // The front side always uses index 4, so it needs at least five beans.
        var gearInt = if (currentGearType == 0) {
            //后档
            //防止不给这么多档的时候造成的错位
            if (beanList.size >= currentGear) currentGear - 1 else beanList.size - 1
        } else {
            4
        }
        val bean = beanList[gearInt]
        findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.VISIBLE
        // The front side is always hidden by the check at 992. The earlier check, for front gears
        // other than 1, changes nothing beyond that.
        if (currentGearType == 0 && gearList.size < currentGear) {
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
        }
        val role = SpUtils.getStringNotSp("current_account_role")
        val isNormalAccount = role == "1"//当前账号是普通用户
        if (currentGearType != 0 && currentGear != 1) {
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
        }

        if (currentGearType != 0) {
            //不可微调前档
            findViewById<LinearLayout>(R.id.activity_shift_switch_fine_tuning).visibility = View.GONE
            findViewById<TextView>(R.id.activity_shift_switch_cur_gear_value).visibility = View.GONE
        }
        // gearBean is set even when the panel is hidden, so the confirm button acts on the bean
        // picked here. A non-numeric gearValue throws at toInt.
        gearBean = bean
        findViewById<EditText>(R.id.et_gear).setText(bean.gearValue)
        bean.gearValue?.let {
            gearValue = it.toInt()
        }
        bean.maximum?.let {
            maximum = it.toInt()
        }
        // Accounts other than role "1", and isAfter beans, get 0..999999999. Otherwise the bounds
        // are maximum ±150, with the minimum clamped at 0. Example: maximum 100 gives -50..250,
        // which becomes 0..250.
        if (isNormalAccount) {
            if (bean.isAfter) {
                minValue = 0
                maxValue = 999999999
            } else {
                minValue = maximum - rangeValue150
                maxValue = maximum + rangeValue150
            }
        } else {
            minValue = 0
            maxValue = 999999999
        }
        if (minValue < 0) {
            minValue = 0
        }
        findViewById<TextView>(R.id.tv_current_gear_value).visibility =
            if (maxValue != 999999999) View.VISIBLE else View.GONE
        // This text is also the error toast the confirm button shows for an out-of-range entry.
        // For a normal account with an isAfter bean it is replaced with the ±200 range, again
        // floored at 0.
        findViewById<TextView>(R.id.tv_current_gear_value).text =
            (getString(com.obmerix.commonutils.R.string.transmission_settings_variable_speed_mode_fine_tune_the_current_gear_value) +
                    "(" + minValue + "-" + maxValue + ")")
        if (isNormalAccount) {
            if (bean.isAfter) {
                findViewById<TextView>(R.id.tv_current_gear_value).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_current_gear_value).text =
                    (getString(com.obmerix.commonutils.R.string.transmission_settings_variable_speed_mode_fine_tune_the_current_gear_value) +
                            "(" + (if (maximum - rangeValue >= 0) maximum - rangeValue else 0) +
                            "-" + (maximum + rangeValue) + ")")
            }
        }
        findViewById<TextView>(R.id.tv_current_gear_value).visibility = View.GONE

        // Listeners are replaced on every call. They step the gearValue field, not the EditText
        // contents, and stay within minValue..maxValue. Example: gearValue 1000 and maxValue 1150
        // make a tap on plus show 1001; a value typed but not confirmed is replaced by the stepped
        // field value.
        findViewById<ImageView>(R.id.btn_plus).setOnClickListener {
            findViewById<ImageView>(R.id.btn_plus).setImageResource(com.obmerix.commonutils.R.drawable.plus_gear_blue)
            findViewById<ImageView>(R.id.btn_reduce).setImageResource(com.obmerix.commonutils.R.drawable.reduce_gear_gray)
            if (gearValue < maxValue) {
                gearValue++
            }
            findViewById<EditText>(R.id.et_gear).setText(gearValue.toString())
        }
        findViewById<ImageView>(R.id.btn_reduce).setOnClickListener {
            findViewById<ImageView>(R.id.btn_plus).setImageResource(com.obmerix.commonutils.R.drawable.plus_gear_gray)
            findViewById<ImageView>(R.id.btn_reduce).setImageResource(com.obmerix.commonutils.R.drawable.reduce_gear_blue)
            if (gearValue > minValue) {
                gearValue--
            }
            findViewById<EditText>(R.id.et_gear).setText(gearValue.toString())
        }
    }

    /**
     * Sticky, so the last posted DeviceListEvent is delivered on registration. Type 0 replaces
     * deviceBean from the DeviceListResult cast and reruns initData, and type 57 turns on the
     * device log for the next write.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(deviceListEvent: DeviceListEvent) {
        when (deviceListEvent.type) {
            0 -> {
                if (deviceListEvent.`object` != null) {
                    val result = deviceListEvent.`object` as DeviceListResult
                    deviceBean = result.currentDeviceBean
                    initData()
                }
            }

            57 -> {
                //记录操作后的日志
                isNeedSaveRecord = true
            }
        }
    }

    /**
     * Sticky handler for CommonEvent type 44. It parses the payload with toString().toInt() as the
     * rear gear and redraws only while the rear side is shown. refresh below also receives every
     * CommonEvent.
     */
    @Subscribe(sticky = true)
    fun getCurrentGear(
        commonEvent: CommonEvent
    ) {
        if (commonEvent.type == 44) {
            if (commonEvent.`object` != null) {
                currentBackGear = commonEvent.`object`.toString().toInt()
                if (currentGearType == 0) {
                    currentGear = currentBackGear
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        }
    }

    /**
     * Non-sticky handler for gear reports. The front report is skipped while isUpshifting is set,
     * so an in-flight front shift keeps its currentGear; it is converted through getHeandGear.
     * Each report updates its side's cache and redraws only when that side is shown.
     */
    @Subscribe
    fun refresh(message: CommonEvent) {
        when (message.type) {
            CommonEvent.GET_HEAD_GEAR_RESULT -> {
                //前档
                if (isUpshifting) {
                    return
                }
                if (message.`object` != null) {
                    val curHeadGear = message.`object`.toString().toInt()
                    currentHeadGear = PublicUtils.getHeandGear(curHeadGear)
                    if (currentGearType != 0) {
                        //如果是前调才去更新
                        currentGear = currentHeadGear
                        setDataToUIList()//获得当前档数之后再初始化档位列表
                        changeNumberUI()
                    }
                }
            }

            CommonEvent.GET_BACK_GEAR_RESULT -> {
                //后档
                if (message.`object` != null) {
                    currentBackGear = message.`object`.toString().toInt()
                    if (currentGearType == 0) {
                        //如果是后调才去更新
                        currentGear = currentBackGear
                        setDataToUIList()//获得当前档数之后再初始化档位列表
                        changeNumberUI()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Two-option toggle with no selection at first: both bottoms are unselected and both tops
     * clickable. After a choice, the chosen bottom is highlighted and its top is hidden and
     * unclickable, while the other top stays visible and clickable. Each click sets the flags and
     * calls this method again to redraw.
     */
    fun switchSelectState() {
        if (!isSelectStart) {
            findViewById<FrameLayout>(R.id.activity_shift_switch_one_bottom)
                .setBackgroundResource(R.drawable.bg_unselect_state)
            findViewById<FrameLayout>(R.id.activity_shift_switch_two_bottom)
                .setBackgroundResource(R.drawable.bg_unselect_state)
            findViewById<FrameLayout>(R.id.activity_shift_switch_two_top).setOnClickListener {
                isSelectOne = false
                isSelectStart = true
                switchSelectState()
            }
            findViewById<FrameLayout>(R.id.activity_shift_switch_one_top).setOnClickListener {
                isSelectOne = true
                isSelectStart = true
                switchSelectState()
            }
        } else {
            if (isSelectOne) {
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_bottom)
                    .setBackgroundResource(R.drawable.bg_select_state)
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_top).setOnClickListener(null)
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_top).visibility = View.GONE
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_top).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_bottom)
                    .setBackgroundResource(R.drawable.bg_unselect_state)
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_top).setOnClickListener {
                    isSelectOne = false
                    isSelectStart = true
                    switchSelectState()
                }
            } else {
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_top).setOnClickListener {
                    isSelectOne = true
                    isSelectStart = true
                    switchSelectState()
                }
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_bottom)
                    .setBackgroundResource(R.drawable.bg_unselect_state)
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_top).visibility = View.GONE
                findViewById<FrameLayout>(R.id.activity_shift_switch_one_top).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_top).setOnClickListener(null)
                findViewById<FrameLayout>(R.id.activity_shift_switch_two_bottom)
                    .setBackgroundResource(R.drawable.bg_select_state)
            }
        }
    }
}
