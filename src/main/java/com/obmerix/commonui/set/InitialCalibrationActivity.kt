/*
 * Runs a calibration screen for a bike's front and rear derailleurs. A sticky DeviceListEvent
 * supplies deviceBean, and the screen then asks CommonViewModel for the total and current gears
 * and shows the front/rear selector only for shifter kits or road bikes. currentGearType picks the
 * side (0 rear, 1 front); every gear reading, from a LiveData observer or a CommonEvent on the
 * bus, updates that side's cache and copies into currentGear only while that side is selected.
 * Holding the left or right pad starts a CountDownTimer that keeps sending fineTuneGear until
 * release. The plus and reduce pads feed gestures into setAddGear and setReduceGear, which check
 * limits and then either call a BikeViewModel lifting command or post a sticky SET_REARSHIFTING
 * event.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.ClickUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.view.GuideWebActivity
import com.obmerix.commonutils.view.MyGestureDetector

import kotlinx.android.synthetic.main.activity_initial_calibration.*

import org.greenrobot.eventbus.Subscribe

class InitialCalibrationActivity : BaseActivity() {
    /**
     * Created in initData and started or cancelled by touches on left_layout and right_layout; the
     * touch listeners read it with !!, so initData must have run before the first touch.
     */
    var timer: CountDownTimer? = null        //常按调速

    companion object {
        private const val TAG = "InitialCalibrationActivity"

        /**
         * Starts the screen with no extras; the device reaches it only through the sticky
         * DeviceListEvent handled in getDeviceBean.
         */
        fun start(context: Context){
            val intent = Intent(context,InitialCalibrationActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * addGear and reduceGear are only ever set back to 0 in this class, after a lifting success or
     * when a rear shift is handed to the SET_REARSHIFTING event.
     */
    var addGear: Int = 0
    var reduceGear: Int = 0
    /**
     * True from the moment a front upshift or rear downshift command is sent until either lifting
     * result arrives; while it is true, GET_HEAD_GEAR_RESULT events are dropped.
     */
    var isUpshifting: Boolean = false


    /**
     * A press on left_layout sets 2 and a press on right_layout sets 1; the timer tick may swap it
     * by bike type before sending.
     */
    var commandDirection: Int = 2        //  长按指令方向
    /**
     * Recomputed from deviceBean.typeKey with DeviceUtil.checkGearsType right before each use
     * below.
     */
    var currentDeviceType = TypeVo.GearsType.MountainBike     //当前车类型

    /**
     * Which of the two tip panels switchSelectState highlights; read only once isSelectStart is
     * true.
     */
    var isSelectOne = true      //是否选择
    var isSelectStart = false   //是否显示选择
    /**
     * 0 is the rear derailleur and 1 the front; set only in refreshDeviceTypeData, and every gear
     * update checks it to decide whether currentGear follows the rear or the front cache.
     */
    private var currentGearType: Int = 0    //当前选择的挡位类型
    /**
     * Both view models use the same factory and are scoped to this activity by ViewModelProvider,
     * so every access after the first returns the same instance.
     */
    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(context = this)).get(BikeViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(context = this)).get(CommonViewModel::class.java)
    }

    private var deviceBean: DeviceBean? = null

    /**
     * Never changed in this class, so selecting the front always sets totalGear to 2.
     */
    private var headTotalGear: Int = 2   //大盘总挡位
    /**
     * Filled from getDeviceAllInfoResult; while it is still 0 and the rear is selected, setAddGear
     * sends nothing and shows the error toast instead.
     */
    private var backTotalGear: Int = 0      //小盘总档位
    /**
     * Copy of headTotalGear or backTotalGear for the selected side, made in refreshDeviceTypeData
     * and in the device-info observer.
     */
    private var totalGear: Int = 0          //当前总挡位
    /**
     * Front position after PublicUtils.getHeandGear; the protection check in setReduceGear
     * compares it with 1.
     */
    private var currentHeadGear: Int = 0   //当前大盘挡位
    /**
     * Gear of the selected side drawn by changeNumberUI; on the front, setAddGear and
     * setReduceGear only act when it is 1 or 2.
     */
    private var currentGear: Int = 0
    /**
     * Cached rear gear, filled by getCurrentGearResult or GET_BACK_GEAR_RESULT whichever side is
     * selected.
     */
    private var currentBackGear = 0

    /**
     * 减挡：currentGearType 0 后拨，1 前拨
     */
    private fun setReduceGear(isOnClick : Boolean){
        //当前车型类型(默认:false 山地车),( 当前车型支持前后拨)
        var currentDeviceTypeSupportGear = false
        // Only OXTwoBike and RtoMBike set the flag, which skips the front-derailleur protection
        // below.
        deviceBean?.let {
            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
            when(currentDeviceType){
                //mtr,ox
                TypeVo.GearsType.OXTwoBike,
                TypeVo.GearsType.RtoMBike -> {
                    currentDeviceTypeSupportGear = true
                }
                else -> {
                }
            }
        }
        // Example: a mountain bike with CUR_DEVICE_BACK_PROTECT on, rear selected, rear gear 3 and
        // currentHeadGear 1 gets the error toast and nothing is sent; at rear gear 4 the downshift
        // goes ahead.
        if (!currentDeviceTypeSupportGear) {
            //前拨位保护(为零且在大盘)
            if (currentGearType == 0 && currentGear <= 3 && currentHeadGear==1  && Configuration.CUR_DEVICE_BACK_PROTECT) {
                Kit.showErrorToast(this.getString(R.string.public_module_when_the_front_derailleur))
                return
                //超限保护 (后拨<2 )
            }
        }

        // Rear downshift is allowed while currentGear is above 1, so gear 2 can still go to 1, but
        // at gear 1 the minimum-reached toast is shown.
        if (currentGearType == 0) {
            if (currentGear > 1) {
                // A tap (isOnClick true) sends one rearLifting down command. The other path posts
                // a sticky CommonEvent(CommonEvent.SET_REARSHIFTING, 2) and resets both counters instead of sending a
                // command.
                if (isOnClick) {
                    // isUpshifting is set before sending so head gear bus events are dropped until
                    // setRearLiftingResult clears it.
                    deviceBean?.also {
                        isUpshifting = true
                        bikeViewModel.rearLifting(it, false)
                    }
                }else{
                    BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 2))
                    addGear = 0
                    reduceGear = 0
                }
            } else {
                Kit.showErrorToast(this.getString(R.string.riding_switch_gear_minimum_value_reached))
            }
        } else {
            // On the front only gear 2 can go down; currentGear is left as it is and is replaced
            // later by a head gear reading from getCurrentFontGearResult or GET_HEAD_GEAR_RESULT.
            if (currentGear == 2) {
                setDataToUIList()
                changeNumberUI()

                deviceBean?.also {
                    bikeViewModel.frontLifting(it, false)
                }

            } else {
                Kit.showErrorToast(this.getString(R.string.transmission_settings_variable_speed_mode_maximum_value_reached))
            }
        }
    }

    /**
     * type 0,后拨
     * type 1,前拨
     */
    private fun setAddGear(isOnClick : Boolean){
        // The rear needs totalGear from the device info first, then shifts up only below the top:
        // totalGear 11 with currentGear 10 sends rearLifting(true), while currentGear 11 shows the
        // maximum toast.
        if (currentGearType == 0) {
            if (totalGear>0){
                if (totalGear > currentGear){
                    if (isOnClick) {
                        deviceBean?.also {
                            bikeViewModel.rearLifting(it,true)
                        }
                    }else{
                        BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 1))
                        addGear = 0
                        reduceGear = 0
                    }
                } else {
                    Kit.showErrorToast(this.getString(R.string.transmission_settings_variable_speed_mode_maximum_value_reached))
                }
                setDataToUIList()
            }else{
                Log.i("TAG", "：$currentGear  :$reduceGear")
                Kit.showErrorToast(this.getString(R.string.transmission_settings_variable_speed_mode_getting_maximum_gear_information))
            }
            // Runs after every rear attempt, including refused ones, so the number shown always
            // matches currentGear.
            changeNumberUI()
        } else {
            // On the front, gear 1 becomes 2 locally before the command is sent, so the display
            // changes at once; isUpshifting then keeps head gear events from overwriting it until
            // setfrontLiftingResult arrives.
            if (currentGear == 1){
                currentGear =2
                setDataToUIList()
                changeNumberUI()
                deviceBean?.also {
                    isUpshifting = true
                    bikeViewModel.frontLifting(it,true)
                }
            } else {
                Kit.showErrorToast(this.getString(R.string.riding_switch_gear_minimum_value_reached))
            }
        }
    }


    private fun changeNumberUI(){
        // Single-digit values are padded: rear gear 7 shows 07. The front label is inverted, so
        // currentGear 1 shows 02 and any other single digit shows 01. Two-digit values such as
        // rear gear 11 are shown as they are.
        if (currentGear.toString().length < 2) {
            if (currentGearType==0){
                tv_number.text = "0$currentGear"
            }else{
                if (currentGear == 1) {
                    tv_number.text = "02"
                } else {
                    tv_number.text = "01"
                }
            }
        } else {
            tv_number.text = currentGear.toString()
        }
    }



    /**
     * This layout provides the synthetic view references used throughout, such as tv_number and
     * the pad layouts.
     */
    override fun setLayoutViewId(): Int {
        return R.layout.activity_initial_calibration
    }

    /**
     * On every creation, opens the Initial_calibration guide page, shows the safety prompt, then
     * sets up the two tip panels in their unselected state.
     */
    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_initial_calibration_lf_cs_jz)
        btn_confirm.text = getString(R.string.public_module_zl_set_sure)

        GuideWebActivity.start(this,EnumGuideWebKey.Initial_calibration.name,getString(R.string.transmission_settings_initial_calibration_lf_cs_jz))

        // Cancelling this prompt finishes the calibration screen; its confirm callback does
        // nothing further.
        val mPromptDialog = PromptDialog(this)
        mPromptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {}
            override fun onCancel() {
                finish()
            }
        })
        mPromptDialog.setTitle(getString(R.string.public_module_hint))
        mPromptDialog.setContent(getString(R.string.transmission_settings_initial_calibration_set_safe_tip_content))
        mPromptDialog.isShowCancel(true)
        mPromptDialog.show()

        switchSelectState()
    }

    override fun initData() {
        super.initData()
        // With a 1,000,000 ms length and 500 ms ticks, the timer keeps ticking for as long as a
        // pad is held. Android's CountDownTimer calls onTick right after start. The touch
        // listeners cancel it on release, so onFinish has nothing to do.
        timer = object : CountDownTimer(1000000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // 长按期间限制指令发送频率
                if(!ClickUtils.isFastClick(400, 868500)){
                    deviceBean?.also {
                        RequestDialog.show(this@InitialCalibrationActivity)
                        var commandDirection1 = commandDirection
                        deviceBean?.also {
                            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                            // For RoadBIke, RtoMBike and OXTwoBike the direction is swapped:
                            // holding the left pad (2) sends 1 and the right pad (1) sends 2.
                            // Other types send commandDirection unchanged.
                            when(currentDeviceType){
                                //路公,mtr,ox
                                TypeVo.GearsType.RoadBIke,
                                TypeVo.GearsType.RtoMBike,
                                TypeVo.GearsType.OXTwoBike -> {
                                    //反向
                                    commandDirection1 = if(commandDirection==1){
                                        2
                                    }else{
                                        1
                                    }
                                }
                                else -> {
                                }
                            }
                        }

                        // currentGearType picks which derailleur is fine-tuned, so the same pad
                        // moves the rear or the front depending on the last selector button
                        // pressed.
                        bikeViewModel.fineTuneGear(this@InitialCalibrationActivity, it,currentGearType,commandDirection1)
                    }
                }

            }

            override fun onFinish() {}
        }
    }

    /**
     * Decides whether the front/rear selector buttons appear, then asks for the device info (for
     * backTotalGear) and the current rear gear; both answers come back through the observers set
     * up in initSubscribe.
     */
    private fun setDeviceTypeView(){
        var isShifterType = false
        deviceBean?.also {
            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
            // If any kit has shifterType "1" the buttons are shown; kitBeanList is read with !!,
            // so each device bean here must carry a list, which may be empty.
            if (it.kitBeanList!!.size > 0) {
                for (kitBean in it.kitBeanList!!) {
                    if (kitBean.shifterType == "1") {
                        isShifterType = true
                    }
                }
                if (isShifterType) {
                    bth_road_bike_front.visibility = View.VISIBLE
                    bth_road_bike_back.visibility = View.VISIBLE

                } else {
                    bth_road_bike_front.visibility = View.GONE
                    bth_road_bike_back.visibility = View.GONE

                }
            } else {
                // With no kits, only RoadBIke shows the buttons; RtoMBike and every other type
                // hide them.
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)

                when(currentDeviceType){
                    //路公(双曲拐车)
                    TypeVo.GearsType.RoadBIke ->{
                        bth_road_bike_front.visibility = View.VISIBLE
                        bth_road_bike_back.visibility = View.VISIBLE
                    }
                    //MRT
                    TypeVo.GearsType.RtoMBike ->{
                        bth_road_bike_front.visibility = View.GONE
                        bth_road_bike_back.visibility = View.GONE
                    }

                    else ->{
                        bth_road_bike_front.visibility = View.GONE
                        bth_road_bike_back.visibility = View.GONE
                    }
                }
            }
        }
        deviceBean?.also {
            commonViewModel.getDeviceAllInfo(this,it)
        }

        //获取当前挡位
        deviceBean?.also {
            commonViewModel.getCurrentGear(this,it)
        }
    }

    /**
     * Switches the selected side: it asks for a fresh reading of that side's gear and copies the
     * cached total and current values in the meantime. tv_number is not redrawn here; it changes
     * when the requested reading reaches an observer. The plus and reduce icons swap places: the
     * rear puts plus on the left image and the front puts it on the right.
     */
    private fun refreshDeviceTypeData(type:Int){
        currentGearType = type
        if (type == 1) {
            activity_initial_calibration_logo.setImageResource(R.drawable.initial_calibration_logo_h)
        } else {
            activity_initial_calibration_logo.setImageResource(R.drawable.initial_calibration_logo)
        }
        if (type == 1) {
            deviceBean?.also {
                commonViewModel.getCurrentFontGear(this,it)
            }
            totalGear = headTotalGear
            currentGear = currentHeadGear
            activity_shift_switch_left.setImageResource(R.drawable.reduce_logo)
            activity_shift_switch_right.setImageResource(R.drawable.plus_logo)
        } else {
            deviceBean?.also {
                commonViewModel.getCurrentGear(this,it)
            }
            totalGear = backTotalGear
            currentGear = currentBackGear

            activity_shift_switch_left.setImageResource(R.drawable.plus_logo)
            activity_shift_switch_right.setImageResource(R.drawable.reduce_logo)
        }

    }

    override fun initListener() {
        // Front selector: highlights itself, switches to front mode and shows the large-plate tip
        // panel in place of the tip view.
        bth_road_bike_front.setOnClickListener {
            bth_road_bike_front.setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg)  //修改选中背景色
            bth_road_bike_back.setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg)  //修改取消背景色

            refreshDeviceTypeData(1)
            activity_initial_calibration_tips.visibility = View.VISIBLE
            activity_initial_calibration_tips_view.visibility = View.GONE
            activity_initial_calibration_tips_one.text = getString(R.string.transmission_settings_front_derailleur_initial_position_large_plate)
        }
        // Rear selector: the mirror of the front one, switching to rear mode and showing the tip
        // view with the smallest-flywheel text.
        bth_road_bike_back.setOnClickListener {
            bth_road_bike_front.setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg) //修改取消背景色
            bth_road_bike_back.setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg) //修改选中背景色

            refreshDeviceTypeData(0)
            activity_initial_calibration_tips.visibility = View.GONE
            activity_initial_calibration_tips_view.visibility = View.VISIBLE
            activity_initial_calibration_tips_one.text = getString(R.string.transmission_settings_initial_position_of_rear_derailleur_smallest_flywheel)
        }


        // On press the pad lights its own logo, sets direction 2 and starts the repeat timer;
        // release or cancel stops it. Returning true claims the gesture, so ACTION_UP and
        // ACTION_CANCEL reach this listener.
        left_layout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    left_logo.setImageResource(R.drawable.black_circle_blue_left_logo)
                    right_logo.setImageResource(R.drawable.black_circle_gray_right_logo)
                    commandDirection = 2
                    timer!!.start()
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    timer!!.cancel()
                }
            }

            true
        }

        // Mirror of the left pad, with direction 1.
        right_layout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    left_logo.setImageResource(R.drawable.black_circle_gray_left_logo)
                    right_logo.setImageResource(R.drawable.black_circle_blue_right_logo)
                    commandDirection = 1
                    timer!!.start()
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    timer!!.cancel()
                }
            }

            true
        }


        val myGestureDetectorAdd = MyGestureDetector()
        // The first callback adds one gear directly. The second runs setAddGear(false) for
        // RoadBIke, RtoMBike and OXTwoBike and only shows a toast for other types. The third posts
        // CommonEvent(CommonEvent.SET_REARSHIFTING, 0) only when the rear is selected on those three types.
        myGestureDetectorAdd.setListener({
            setAddGear(true)
        },{
            deviceBean?.also {
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when(currentDeviceType){
                    //路公,mtr,ox
                    TypeVo.GearsType.RoadBIke,
                    TypeVo.GearsType.RtoMBike,
                    TypeVo.GearsType.OXTwoBike,
                    ->{
                        setAddGear(false)
                    }
                    //山地车
                    else ->{
                        Kit.showSuccessToast(this.getString(com.obmerix.map.R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }
        },{
            //长按
            if (currentGearType == 0){
                deviceBean?.also {
                    currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                    when(currentDeviceType){
                        //路公,mtr,ox
                        TypeVo.GearsType.RoadBIke,
                        TypeVo.GearsType.RtoMBike,
                        TypeVo.GearsType.OXTwoBike,
                        ->{
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }
                        //山地车
                        else ->{

                        }
                    }
                }

            }
        })
        // Every event on plus_layout goes to both the platform GestureDetector and
        // MyGestureDetector.setTouchEvent, and the listener returns true so the whole gesture is
        // delivered here.
        val gestureDetectorAdd = GestureDetector(this, myGestureDetectorAdd)
        plus_layout.setOnTouchListener { _, event ->
            gestureDetectorAdd.onTouchEvent(event)
            myGestureDetectorAdd.setTouchEvent(event)
            true
        }

        // The reduce pad is wired the same way as the plus pad, with setReduceGear in place of
        // setAddGear; its third callback posts the same SET_REARSHIFTING 0 event.
        val myGestureDetector = MyGestureDetector()
        myGestureDetector.setListener({
            setReduceGear(true)
        },{
            deviceBean?.also {
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when(currentDeviceType){
                    //路公,mtr,ox
                    TypeVo.GearsType.RoadBIke,
                    TypeVo.GearsType.RtoMBike,
                    TypeVo.GearsType.OXTwoBike,
                    ->{
                        setReduceGear(false)
                    }
                    //山地车
                    else ->{
                        Kit.showSuccessToast(this.getString(com.obmerix.map.R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }

        },{
            //长按
            if (currentGearType == 0){
                deviceBean?.also {
                    currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                    when(currentDeviceType){
                        //路公,mtr,ox
                        TypeVo.GearsType.RoadBIke,
                        TypeVo.GearsType.RtoMBike,
                        TypeVo.GearsType.OXTwoBike,
                        ->{
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                        }
                        //山地车
                        else ->{

                        }
                    }
                }

            }
        })
        val reduceGestureDetector = GestureDetector(this,myGestureDetector)  //手势识别功能类
        reduce_layout.setOnTouchListener { _, event ->
            reduceGestureDetector.onTouchEvent(event)
            myGestureDetector.setTouchEvent(event)
            true
        }
    }

    /**
     * Observers are tied to this activity's lifecycle; each skips null values, toasts any error
     * and applies a success only to the side currently selected.
     */
    override fun initSubscribe() {
        // Answers to the commands sent by timer ticks; both an error and a success dismiss the
        // RequestDialog that the tick opened.
        bikeViewModel.fineTuneGearResult.observe(this, {
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error.toString())
                RequestDialog.dismiss(this)
            }

            it.success?.let { success ->
                RequestDialog.dismiss(this)
            }
        })

        commonViewModel.getDeviceAllInfoResult.observe(this, {
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            // backTotalGear is always stored, but totalGear and the display follow it only while
            // the rear is selected.
            it.success?.let { success ->
                backTotalGear = success.totalGear
                if (currentGearType == 0) {
                    totalGear = backTotalGear
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })
        commonViewModel.getCurrentGearResult.observe(this, {
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let { success ->
                currentBackGear = success

                if (currentGearType == 0) {
                    currentGear = currentBackGear
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })
        commonViewModel.getCurrentFontGearResult.observe(this, {
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            // Raw front values pass through PublicUtils.getHeandGear before use, both here and in
            // the GET_HEAD_GEAR_RESULT handler.
            it.success?.let { success ->
                currentHeadGear = PublicUtils.getHeandGear(success)
                if (currentGearType == 1) {
                    currentGear = PublicUtils.getHeandGear(success)
                    setDataToUIList()
                    changeNumberUI()
                }
            }
        })

        //前拨 -方法设置回调
        bikeViewModel.setfrontLiftingResult.observe(this, {
            // isUpshifting is cleared before the null check, so any emission, even null, ends the
            // pause on head gear events.
            isUpshifting = false
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error.toString())
                RequestDialog.dismiss(this)
            }
            it.success?.let {
                this.addGear = 0
                reduceGear = 0
                setDataToUIList()
            }
        })
        //后拨 -方法设置回调
        bikeViewModel.setRearLiftingResult.observe(this, {
            // Same handling as the front result: any emission clears isUpshifting, and a success
            // resets the counters.
            isUpshifting = false
            it ?: return@observe
            it.error?.let { error ->
                Kit.showErrorToast(error.toString())
                RequestDialog.dismiss(this)
            }
            it.success?.let {
                this.addGear = 0
                reduceGear = 0
                setDataToUIList()
            }
        })
    }

    fun setDataToUIList(){
    }

    /**
     * sticky = true makes EventBus deliver the latest DeviceListEvent when this object registers,
     * so the device is received even if it was posted before the screen opened; only type 0 is
     * handled.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0) {
            event.`object`?.also {
                // Each delivery replaces deviceBean and runs setDeviceTypeView again, which sends
                // new gear requests.
                deviceBean = (it as DeviceListResult).currentDeviceBean
                setDeviceTypeView()
            }
        }
    }


    /**
     * 后拨(440)/前拨(441)挡位数据
     */
    @Subscribe
    fun refresh(event: CommonEvent){
        // Bus counterpart of the LiveData gear observers; the payload is read through its string
        // form as an Int.
        when (event.type) {
            CommonEvent.GET_BACK_GEAR_RESULT -> {
                event.`object`?.also {
                    currentBackGear = it.toString().toInt()

                    if (currentGearType == 0) {
                        currentGear = currentBackGear
                        setDataToUIList()
                        changeNumberUI()
                    }
                }
            }
            CommonEvent.GET_HEAD_GEAR_RESULT -> {
                // Dropped while a front upshift or rear downshift is pending, which keeps the
                // locally set front gear from being replaced by an incoming reading.
                if (isUpshifting) {
                    return
                }
                event.`object`?.also {
                    currentHeadGear = PublicUtils.getHeandGear(it.toString().toInt())

                    // Any currentGearType other than 0 counts as front here.
                    if (currentGearType != 0) {
                        currentGear = currentHeadGear
                        setDataToUIList()
                        changeNumberUI()
                    }
                }
            }
            else -> {
            }
        }

    }


    /**
     * 切换提示状态
     */
    fun switchSelectState(){
        // Before any choice, both panels are unselected and each top selects its own panel.
        if (!isSelectStart){
            activity_initial_calibration_one_bottom.setBackgroundResource(R.drawable.bg_unselect_state)
            activity_initial_calibration_two_bottom.setBackgroundResource(R.drawable.bg_unselect_state)

            activity_initial_calibration_two_top.setOnClickListener {
                    isSelectOne = false
                    isSelectStart = true
                    switchSelectState()
            }
            activity_initial_calibration_one_top.setOnClickListener {
                isSelectOne = true
                isSelectStart = true
                switchSelectState()
            }
        }else{
            // Once a panel is chosen, its top stops responding and the other top stays live, so
            // taps switch between the two. Setting a click listener again also makes that view
            // clickable once more.
            if (isSelectOne){
                activity_initial_calibration_one_bottom.setBackgroundResource(R.drawable.bg_select_state)
                activity_initial_calibration_one_top.setOnClickListener(null)
                activity_initial_calibration_one_top.isClickable = false
                activity_initial_calibration_two_bottom.setBackgroundResource(R.drawable.bg_unselect_state)
                //拨消息按钮
                activity_initial_calibration_two_top.setOnClickListener {
                    isSelectOne = false
                    isSelectStart = true
                    switchSelectState()
                }
            }else{
                activity_initial_calibration_two_top.setOnClickListener(null)
                activity_initial_calibration_two_top.isClickable = false
                activity_initial_calibration_two_bottom.setBackgroundResource(R.drawable.bg_select_state)

                activity_initial_calibration_one_top.setOnClickListener {
                    isSelectOne = true
                    isSelectStart = true
                    switchSelectState()
                }
                activity_initial_calibration_one_bottom.setBackgroundResource(R.drawable.bg_unselect_state)
            }
        }
    }

}
