/*
 * Shows and edits the accessories paired to the current bike: a front slot (index 0, saved MAC key
 * Q), a left slot (index 1, key L) and a right slot (index 2, key R). Tapping a slot opens a
 * pairing dialog, which may be prefilled from a QR scan; tapping its delete button writes an
 * all-zero MAC instead. Either way onConfirm sends updateDeviceMac on BikeViewModel. After a
 * successful write, a 30-second timer waits for firmware info to confirm the pairing, and when the
 * stored back_version is at least 2.52 each present shifter's MAC is read back in the order 57,
 * 54, 56. Each MAC read back is saved locally and through accessoriesSave, then shown in the slot
 * labels.
 */
package com.obmerix.commonui.personal

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.soltavex.support.ble.protocol.bike.model.DeviceMacResult
import com.soltavex.utils.qrcode.ScannerActivity
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.AccessoryPairingDialog
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.FirmwareInfoBean
import com.obmerix.commonutils.network.bean.GearAllInfoBean
import com.obmerix.commonutils.network.bean.TypeVo.GearsType
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil.Companion.checkGearsType
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.accessories_management.*
import org.greenrobot.eventbus.Subscribe

/**
 * Also serves as the pairing dialog's listener, so the dialog's confirm and scan actions come back
 * through onConfirm and onScan.
 */
class AccessoriesManagementActivity : BaseActivity(), AccessoryPairingDialog.OnConfirmAccessoryListener {

    /**
     * Built on first use and scoped to this activity; used only to persist MACs that were read
     * back, through accessoriesSave.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(DeviceViewModel::class.java)
    }
    /**
     * Supplies getDeviceAllInfo, whose result decides whether the pairing succeeded.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(
                this,
                CommonViewModelFactory(this)
        ).get(CommonViewModel::class.java)
    }
    /**
     * Sends the MAC writes and MAC reads; both results are observed in initSubscribe.
     */
    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(
                this,
                CommonViewModelFactory(this)
        ).get(BikeViewModel::class.java)
    }
    /**
     * At most one pairing dialog is kept; it is replaced in showDialogPairing and cleared once a
     * write succeeds.
     */
    private var dialog: AccessoryPairingDialog? = null

    companion object {
        private const val TAG="AccessoriesManagementActivity"
        /**
         * Needs an Activity rather than a plain Context, so no new-task flag is required on the
         * intent.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context,AccessoriesManagementActivity::class.java))
        }
    }

    override fun init() {
    }

    override fun setLayoutViewId(): Int {
        return R.layout.accessories_management
    }

    /**
     * True only between a delete confirm and its write result; while set, the success path skips
     * the waiting dialog and the timer, and the result observer resets it to false.
     */
    var isCancelPair=false
    override fun initView() {
        baseTitleView.visibility=View.VISIBLE
        titleTv.text=getString(R.string.transmission_settings_accessories_management)
    }

    override fun initData() {
        // 30 000 ms total with a tick every 1000 ms. The timer is only created here and started by
        // the write-success observer, so timer_timer stays null until initData has run.
        timer_timer  = object : CountDownTimer(1000*30.toLong(), 1000) {
            // Reached only if getDeviceAllInfoResult has not cancelled the timer first, so the
            // user sees the timeout prompt.
            override fun onFinish() {
                RequestDialog.dismiss(this@AccessoriesManagementActivity)
                PairingResult(false)
            }

            override fun onTick(time: Long) {
                // Remaining milliseconds become whole seconds, so for example 20 400 ms gives 20.
                // The firmware query therefore fires on the tick that reads 20, roughly ten
                // seconds after start.
                val total: Int = (time/1000).toInt()
                when (total) {
                    20 -> {
                        // Nothing is queried when no device has arrived yet; the timer then just
                        // runs to onFinish.
                        currentDevice?.let {
                            commonViewModel.getDeviceAllInfo(this@AccessoriesManagementActivity, it,false)
                            ConnectRequestDialog.dismiss(this@AccessoriesManagementActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onClose() {
    }
    /**
     * Slot index 0 front, 1 left, 2 right. Each click handler sets it, and it is later read by
     * onConfirm (through the dialog) and by the firmware match in getDeviceAllInfoResult.
     */
    private var curSelect=0
    override fun initListener() {
        // The delete buttons set the slot first, because the confirm action in deleteDialog reads
        // curSelect when it runs.
        accessories_management_head_click_delete.setOnClickListener {
            curSelect=0
            deleteDialog()
        }
        accessories_management_left_click_delete.setOnClickListener {
            curSelect=1
            deleteDialog()
        }
        accessories_management_right_click_delete.setOnClickListener {
            curSelect=2
            deleteDialog()
        }

        // The pairing buttons set the slot the same way before the dialog is built, since
        // showDialogPairing passes curSelect to the dialog.
        accessories_management_head_click.setOnClickListener {
            curSelect=0
            showDialogPairing()
        }
        accessories_management_left_click.setOnClickListener {
            curSelect=1
            showDialogPairing()
        }
        accessories_management_right_click.setOnClickListener {
            curSelect=2
            showDialogPairing()
        }
    }

    /**
     * Asks the user to confirm before an accessory is cleared; cancelling does nothing.
     */
    private fun deleteDialog(){
        val promptDialog =PromptDialog(this)
        promptDialog.setTitle(resources.getString(R.string.public_module_hint))
        promptDialog.setContent(resources.getString(R.string.transmission_settings_after_deleting_the_accessory))
        promptDialog.isShowCancel(true)
        promptDialog.setCancelTv(resources.getString(R.string.public_module_zl_set_qx))
        promptDialog.setConfirmTv(getString(R.string.public_module_delete))
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                // Deletion reuses the pairing write with an all-zero MAC; the flag stops that
                // write from starting the pairing-result wait.
                isCancelPair=true
                this@AccessoriesManagementActivity.onConfirm("00:00:00:00:00:00", curSelect)
            }

            override fun onCancel() {
            }
        })

        promptDialog.show()
    }

    /**
     * An empty mac opens a blank dialog; a MAC from a scan is passed in to prefill it.
     */
    private fun showDialogPairing(mac:String="") {
        // Dismisses any dialog still showing so that two pairing dialogs never stack.
        dialog?.let {
            it.dismiss()
            dialog=null
        }
        dialog=AccessoryPairingDialog(this)
        dialog?.setOnConfirmListener(this)
        dialog?.setDeviceType1(curSelect)
        if (!TextUtils.isEmpty(mac)) {
            dialog?.setScanReturn(mac)
        }
        dialog?.show()
    }
    /**
     * Public and nullable; every use goes through a safe call, so a write result that arrives
     * before initData does not crash.
     */
    var timer_timer : CountDownTimer? =null
    override fun initSubscribe() {
        // Handles the result of updateDeviceMac, which is used both for pairing and for deleting.
        val bindPhoneDTOObserver = Observer<MyResult<Boolean>?> {response->
            response ?: return@Observer
            response.success?.let {
                if (it) {
                    dialog?.let {
                        it.dismiss()
                        dialog=null
                    }
                    // Only a real pairing waits for confirmation: the waiting dialog is shown and
                    // the 30-second timer is restarted from full.
                    if (!isCancelPair) {
                        RequestDialog.show(this, getString(R.string.transmission_settings_getting_pairing_results))
                        timer_timer?.start()
                    }
                    // A missing or empty value becomes "0.0", which fails the gate below. A
                    // non-numeric string would throw in toFloat. For example "2.6" gives 2.6f,
                    // which passes, and "2.5" does not.
                    var version = SpUtils.getStringSp("back_version")
                    if (TextUtils.isEmpty(version)) {
                        version = "0.0"
                    }
                    if (version!!.toFloat() >= 2.52f) {
                        // Stays visible until the MAC chain ends.
                        accessories_management_pb.visibility=View.VISIBLE
                        val handler = Handler(Looper.getMainLooper())
                        // Runs 200 ms later on the main looper and reads currentDevice at that
                        // time. RoadBIke starts the chain at the front (57); the other two types
                        // start at 56. For any other type the progress bar is hidden again.
                        handler.postDelayed({
                            currentDevice?.let {
                                when (checkGearsType(it.typeKey)) {
                                    GearsType.RoadBIke -> {//单前后切换
                                        sequenceGetDeviceMac(it, 57)
                                    }
                                    GearsType.RtoMBike -> {//双后切换
                                        sequenceGetDeviceMac(it, 56)
                                    }
                                    GearsType.OXTwoBike ->{
                                        sequenceGetDeviceMac(it, 56)
                                    }
                                    else -> {
                                        accessories_management_pb.visibility=View.GONE
                                    }
                                }
                            }
                        }, 200)
                    }
                    // Posted on every successful write, including deletes and versions below the
                    // gate.
                    BusUtils.post(CommonEvent(CommonEvent.ACCESSORIES_MATCHED_SUCCESSFULLY, null))
                }else{
                    var str=getString(R.string.transmission_settings_pairing_failed)
                    Kit.showSuccessToast(str)
                }
            }
            // Any error code gives the same pairing-failed toast.
            response.error?.let {code->
                when (code) {
                    else -> {
                        var str=getString(R.string.transmission_settings_pairing_failed)
                        Kit.showSuccessToast(str)
                    }
                }
            }
            // Reset after every non-null result, success or not, so the next write is treated as a
            // pairing unless another delete sets the flag.
            isCancelPair=false
        }
        bikeViewModel.updateDeviceMacResult.observe(this, bindPhoneDTOObserver)

        // Each success moves the MAC chain on by one step: 57 stores Q, saves kind "50" and asks
        // for 54; 54 stores L, saves "51" and asks for 56; 56 stores R, saves "53", refreshes the
        // labels and hides the progress bar. An error only shows a toast and requests nothing
        // further, so the chain stops there.
        val getDeviceMacObserver = Observer<MyResult<DeviceMacResult>?> {response->
            response ?: return@Observer
            response.success?.let {
                val mac= it.mac
                when(it.deviceType){
                    // Last step of the chain. Both gear-type branches save the same kind "53".
                    56->{//双后
                        SpUtils.putSp(SpUtils.SP_MAC_R(), mac)
                        setDeviceTypeView()
                        accessories_management_pb.visibility=View.GONE
                        currentDevice?.let {
                            when (checkGearsType(it.typeKey)) {
                                GearsType.OXTwoBike -> {
                                    deviceViewModel.accessoriesSave(
                                        currentDevice!!.id,
                                        mac,
                                        "53"
                                    )
                                }
                                else -> {
                                    deviceViewModel.accessoriesSave(
                                        currentDevice!!.id,
                                        mac,
                                        "53"
                                    )
                                }
                            }
                        }
                    }
                    // The next read is requested before this MAC is stored; both calls only queue
                    // work, so the order changes nothing here.
                    54->{//单前后
                        currentDevice?.let {
                            sequenceGetDeviceMac(it, 56)
                            SpUtils.putSp(SpUtils.SP_MAC_L(), mac)
                            deviceViewModel.accessoriesSave(currentDevice!!.id, mac, "51")
                        }
                    }
                    57->{//单前后
                        currentDevice?.let {
                            sequenceGetDeviceMac(it, 54)
                            SpUtils.putSp(SpUtils.SP_MAC_Q(), mac)
                            deviceViewModel.accessoriesSave(currentDevice!!.id, mac, "50")
                        }
                    }
                    else -> {}
                }
            }

            // The error code must parse as an Int, or toInt throws.
            response.error?.let {code->
                when (code) {
                    else -> {
                        Kit.showErrorToast(code.toInt())
                    }
                }
            }
        }
        bikeViewModel.getDeviceMacResult.observe(this, getDeviceMacObserver)

        // Dismissing the waiting dialog and cancelling the timer come before the null check, so
        // even an empty response ends the wait and no timeout prompt follows.
        val getDeviceAllInfoResult = Observer<MyResult<GearAllInfoBean>?> {response->
            RequestDialog.dismiss(this)
            timer_timer?.let {
                it.cancel()
            }
            response ?: return@Observer
            response.error?.let {
                Kit.showErrorToast(it.toInt())
            }
            response.success?.let {
                var fwInfo: FirmwareInfoBean?=null
                // Picks the firmware entry whose road-bike position matches curSelect; if several
                // match, the last one wins.
                it.firmwareList.forEach { item->
                    when(item.type){
                        FirmwareInfoBean.FirmwareType.RoadBike_Front->{
                            if (curSelect==0){
                                fwInfo=item
                            }
                        }
                        FirmwareInfoBean.FirmwareType.RoadBike_Left->{
                            if (curSelect==1){
                                fwInfo=item
                            }
                        }
                        FirmwareInfoBean.FirmwareType.RoadBike_Right->{
                            if (curSelect==2){
                                fwInfo=item
                            }
                        }
                        else->{
                        }
                    }
                }
                // A missing entry, or a name that is empty, "0.0" or "0", counts as not paired.
                // Any other name counts as success.
                fwInfo?.let {
                    if (TextUtils.isEmpty(it.name) || it.name=="0.0" || it.name=="0"){
                        PairingResult(false)
                        return@Observer
                    }
                    PairingResult(true)
                } ?: let {
                    PairingResult(false)
                }
            }
        }
        commonViewModel.getDeviceAllInfoResult.observe(this,getDeviceAllInfoResult)
    }

    /**
     * Skips positions that the kit list shows are absent. 57 needs shifterType "1", 54 needs "3",
     * and 56 needs "4" or "6". A missing 57 falls through to 54, a missing 54 falls through to 56,
     * and a missing 56 ends the chain and hides the progress bar. kitBeanList must not be null, or
     * the !! throws.
     */
    private fun sequenceGetDeviceMac(bean: DeviceBean, shifterType: Int){
        if (bean.kitBeanList!!.size > 0) {
            when (shifterType) {
                56 -> {//后左右
                    var isOk=false
                    bean.kitBeanList!!.forEach {
                        if (it.shifterType == "4" || it.shifterType == "6") {
                            isOk=true
                        }
                    }
                    // Only one read is sent per position; the next step is requested by
                    // getDeviceMacObserver when its result arrives.
                    if (isOk) {
                        bikeViewModel.getDeviceMac(bean, shifterType)
                    }else{
                        accessories_management_pb.visibility=View.GONE
                    }
                }
                // For example, a kit with types "1" and "4" reads 57, then skips 54 here and goes
                // straight on to 56.
                54 -> {//后
                    var isOk=false
                    bean.kitBeanList!!.forEach {
                        if (it.shifterType == "3") {
                            isOk=true
                        }
                    }
                    if (isOk) {
                        bikeViewModel.getDeviceMac(bean, shifterType)
                    }else{
                        sequenceGetDeviceMac(bean, 56)
                    }
                }
                57 -> {//前
                    var isOk=false
                    bean.kitBeanList!!.forEach {
                        if (it.shifterType == "1") {
                            isOk=true
                        }
                    }
                    if (isOk) {
                        bikeViewModel.getDeviceMac(bean, shifterType)
                    }else{
                        sequenceGetDeviceMac(bean, 54)
                    }
                }
            }
        } else {
           // With an empty kit list nothing can be ruled out, so the requested position is read
           // directly. The observer still moves on to the later positions.
           when(shifterType){
               56->{
                   bikeViewModel.getDeviceMac(bean,56)
               }
               54->{
                   bikeViewModel.getDeviceMac(bean,54)
               }
               57->{
                   bikeViewModel.getDeviceMac(bean,57)
               }
           }
        }
    }



    /**
     * Shows a confirm-only prompt with no action on either button. False gives the timeout
     * wording, which is also used when the firmware entry is missing or empty.
     */
    private fun PairingResult(success:Boolean) {
        val promptDialog =PromptDialog(this)
        promptDialog.setTitle(getString(R.string.public_module_hint))
        if (success){
            promptDialog.setContent(getString(R.string.transmission_settings_pairing_successful))
        }else{
            promptDialog.setContent(getString(R.string.transmission_settings_timeout_for_obtaining_pairing_result))
        }
        promptDialog.isShowCancel(false)
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {

            }
            override fun onCancel() {

            }
        })
        promptDialog.show()
    }

    /**
     * Set only by getDeviceBean. Several methods dereference it with !!, so they must not run
     * before a device event arrives.
     */
    private var currentDevice: DeviceBean? = null

    /**
     * Sticky, so the last DeviceListEvent posted before this subscriber registers is still
     * delivered. Only type 0 events are handled.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0) {
            event.`object`?.let {
                // An unchecked cast: an event of type 0 must carry a DeviceListResult, or this
                // throws ClassCastException.
                val item = it as DeviceListResult
                currentDevice = item.currentDeviceBean
                setDeviceTypeView()
                var version= SpUtils.getStringSp("back_version")
                if (TextUtils.isEmpty(version)){
                    version="0.0"
                }
                // Same version gate and 200 ms delay as the write-success path, but without the
                // progress bar, so MACs are read back as soon as the device is known.
                if (version!!.toFloat()>=2.52f) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        currentDevice?.let {
                            when (checkGearsType(it.typeKey)) {
                                GearsType.RoadBIke -> {//单前后切换
                                    sequenceGetDeviceMac(it, 57)
                                }
                                GearsType.RtoMBike -> {//双后切换
                                    sequenceGetDeviceMac(it, 56)
                                }
                                GearsType.OXTwoBike ->{
                                    sequenceGetDeviceMac(it, 56)
                                }
                                else -> {
                                }
                            }
                        }
                    }, 200)
                }
            }
        }
    }

    /**
     * Each label shows the saved accessory MAC only when one is stored and the bike itself is
     * connected; otherwise it falls back to the bike's own MAC. currentDevice must be set, or the
     * !! throws.
     */
    private fun setDeviceTypeView() {
        var str = SpUtils.getStringSp(SpUtils.SP_MAC_Q())
        if (!TextUtils.isEmpty(str)&&DeviceManager.isConnect(currentDevice?.mac)) {
            accessories_management_head_tv.text = str
        } else {
            accessories_management_head_tv.text = currentDevice!!.mac
        }
        str = SpUtils.getStringSp(SpUtils.SP_MAC_R())
        if (!TextUtils.isEmpty(str)&&DeviceManager.isConnect(currentDevice?.mac)) {
            accessories_management_righ_tv.text = str
        } else {
            accessories_management_righ_tv.text = currentDevice!!.mac
        }
        str = SpUtils.getStringSp(SpUtils.SP_MAC_L())
        if (!TextUtils.isEmpty(str)&&DeviceManager.isConnect(currentDevice?.mac)) {
            accessories_management_left_tv.text = str
        } else {
            accessories_management_left_tv.text = currentDevice!!.mac
        }

        // Slot visibility comes from the kit list: "1" shows the front slot, "3" the left slot and
        // "4" the right slot. Type "6" also shows the right slot, but only on OXTwoBike.
        currentDevice?.let {
            if (it.kitBeanList!!.size > 0) {
                var single_t=false//单前
                var single_b =false//单后
                var double_r=false//双右
                it.kitBeanList!!.forEach {
                    when(it.shifterType){
                        "1"->single_t=true
                        "3"->single_b=true
                        "4"->double_r=true
                        "6"->{
                            currentDevice?.let {
                                when (checkGearsType(it.typeKey)) {
                                    GearsType.OXTwoBike ->double_r=true
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }

                //前轮配件
                if (single_t){
                    // The icon and name come from Configuration and are applied only when not
                    // empty, so an empty value leaves the layout defaults in place.
                    accessories_management_head_layout.visibility=View.VISIBLE
                    accessories_management_head_view.visibility=View.VISIBLE
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_FRONT)) {
                        Glide.with(this).load(Configuration.CUR_DEVICE_ICON_FRONT).into(accessories_management_front)
                    }
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_FRONT)) {
                        accessories_management_tv_front.text= Configuration.CUR_DEVICE_NAME_FRONT
                    }
                }else{
                    accessories_management_head_layout.visibility=View.GONE
                    accessories_management_head_view.visibility=View.GONE
                }

                //后轮配件
                if (single_b){
                    accessories_management_left_layout.visibility=View.VISIBLE
                    accessories_management_left_view.visibility=View.VISIBLE
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_LEFT)) {
                        Glide.with(this).load(Configuration.CUR_DEVICE_ICON_LEFT).into(accessories_management_left)
                    }
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_LEFT)) {
                        accessories_management_tv_left.text= Configuration.CUR_DEVICE_NAME_LEFT
                    }
                }else{
                    accessories_management_left_layout.visibility=View.GONE
                    accessories_management_left_view.visibility=View.GONE
                }

                //后拨配件
                if (double_r){
                    accessories_management_right_layout.visibility=View.VISIBLE
                    accessories_management_right_view.visibility=View.VISIBLE

                    // The right slot takes its icon and name from the INSTRUCT values on OXTwoBike
                    // and from the RIGHT values otherwise.
                    currentDevice?.let {
                        when (checkGearsType(it.typeKey)) {
                            GearsType.OXTwoBike ->{
                                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_INSTRUCT)) {
                                    Glide.with(this).load(Configuration.CUR_DEVICE_ICON_INSTRUCT).into(accessories_management_right)
                                }
                                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_INSTRUCT)) {
                                    accessories_management_tv_right.text= Configuration.CUR_DEVICE_NAME_INSTRUCT
                                }
                            }
                            else->{
                                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_RIGHT)) {
                                    Glide.with(this).load(Configuration.CUR_DEVICE_ICON_RIGHT).into(accessories_management_right)
                                }
                                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_RIGHT)) {
                                    accessories_management_tv_right.text= Configuration.CUR_DEVICE_NAME_RIGHT
                                }
                            }
                        }
                    }

                }else{
                    accessories_management_right_layout.visibility=View.GONE
                    accessories_management_right_view.visibility=View.GONE
                }
            }else{
                // With no kit list, only OXTwoBike and RtoMBike hide the front slot. All other
                // visibility is left as the layout set it.
                currentDevice?.let {
                    when (checkGearsType(it.typeKey)) {
                        GearsType.OXTwoBike ->{
                            accessories_management_head_layout.visibility=View.GONE
                            accessories_management_head_view.visibility=View.GONE
                        }
                        GearsType.RtoMBike->{
                            accessories_management_head_layout.visibility=View.GONE
                            accessories_management_head_view.visibility=View.GONE
                        }
                        else->{
                        }
                    }
                }
            }
        }
    }


    override fun onConfirm(mac: String, deviceType: Int) {
        // Maps the slot to its command: 0 to 57, 1 to 54, 2 to 56. Any other value falls back to
        // 57, the front.
        val cmd:Int= when(deviceType){
            0->57
            1->54
            2->56
            else->57
        }
        // Without a current device the write is dropped silently and no result reaches the
        // observer.
        currentDevice?.let {
            bikeViewModel.updateDeviceMac(currentDevice!!, cmd, mac)
        }
    }

    /**
     * The scan result comes back as a SCAN_RETURN CommonEvent, handled in refresh.
     */
    override fun onScan() {
        ScannerActivity.start(this,resources.getString(R.string.transmission_settings_scan_code))
    }

    /**
     * Not sticky, so only events posted while this subscriber is registered arrive. The payload is
     * turned into text with toString.
     */
    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            CommonEvent.SCAN_RETURN->{
                event.`object`?.let {
                    analysisCode(it.toString())
                }
            }
        }
    }

    private fun analysisCode(content: String?) {
        if (content != null && !TextUtils.isEmpty(content)) {
            var str=content
            // Input that fails the format check has its colons stripped and is regrouped in pairs,
            // so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". An odd length leaves a single
            // character at the end, which fails the check again.
            if (!PublicUtils.checkMacAddressFormat(str)){
                str=content
                str=str.replace(":","")
                str=str.chunked(2).joinToString(":")
            }
            // A valid MAC prefills a new pairing dialog. Otherwise a toast explains the problem
            // and a blank dialog opens, so the user can type the MAC in.
            if (PublicUtils.checkMacAddressFormat(str)) {
                showDialogPairing(str)
            } else {
                var str=getString(R.string.transmission_settings_mac_not_right)
                Kit.showSuccessToast(str)
                showDialogPairing()
            }
        }
    }

    /**
     * Cancels a running timer so that no tick or onFinish callback touches the dialogs after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer_timer?.let {
            it.cancel()
        }
    }
}
