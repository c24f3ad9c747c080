/*
 * Drives the home screen for a user's bound bike shifting devices. It loads the device list, picks
 * a current device, builds one swipeable battery page per shifter component, connects over BLE and
 * relays gear, battery, fault, firmware and ride data to other screens through bus events, mostly
 * sticky ones. Control runs as a chain of view-model results: initData requests the list, the list
 * result picks currentDevice and asks for its kit, the kit result builds the pages, and a
 * connected device then returns full info that fills the batteries and may start a chain of MAC
 * requests. The pages share four lists kept in step by index (text views, icons, state labels,
 * shifter type codes), and nowDevicePosition points into them. A main-looper handler ticks once a
 * second to advance the ride clock while RideLocationUtils reports a ride for the current MAC.
 */
package com.obmerix.commonui.home

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.session.ISessionListener
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.base.PageAdapter
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.dialog.DeviceListDialog
import com.obmerix.commonutils.dialog.FaultAlarmDialog
import com.obmerix.commonutils.dialog.ModifyWindow
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.dialog.RideEndDialog
import com.obmerix.commonutils.dialog.RideStartDialog
import com.obmerix.commonutils.dialog.SubmitDialog
import com.obmerix.commonutils.dialog.VersionUpgradeDeviceDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.DeviceRideData
import com.obmerix.commonutils.network.bean.DeviceShowBean
import com.obmerix.commonutils.network.bean.FirmwareInfoBean
import com.obmerix.commonutils.network.bean.GearAllInfoBean
import com.obmerix.commonutils.network.bean.LastRideDataBean
import com.obmerix.commonutils.network.bean.MQTTBean
import com.obmerix.commonutils.network.bean.PushBean
import com.obmerix.commonutils.network.bean.StartRideBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.ClickUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.MQTTUtils
import com.obmerix.commonutils.utils.OpenLocationUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.ShareUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.utils.scan.ScanUtils
import com.obmerix.commonutils.view.MySwipeRefreshLayout
import com.obmerix.map.utils.RideLocationUtils
import org.greenrobot.eventbus.Subscribe

/**
 * Holds connection, selection and ride state as plain fields that the observers, bus handlers and
 * click listeners all read and write. Almost every step looks views up through requireView(), so
 * these callbacks expect the fragment's view to exist when they run.
 */
class MainFragment : BaseFragment() {
    /**
     * Lazily created view model scoped to this fragment. It covers the device list, kit list,
     * renaming, deletion, ride start and upload, fault upload and firmware checks; its results are
     * consumed in initSubscribe.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireActivity())).get(
            DeviceViewModel::class.java
        )
    }
    /**
     * Sends bike commands (protection threshold, MAC reads, shifting, sleep and back settings);
     * its results are also observed in initSubscribe.
     */
    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(requireActivity())).get(
            BikeViewModel::class.java
        )
    }
    /**
     * Not private, unlike the other view models, so it can be reached from outside this class. It
     * reads full device info, gear values and converts raw power into a percent string.
     */
    val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(requireContext())).get(
            CommonViewModel::class.java
        )
    }
    /**
     * Only used here to fetch user info, from which the account role is stored.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext())).get(
            PersonalViewModel::class.java
        )
    }
    var errorCode: String? = null
    var session: ISession? = null
    /**
     * Ensures the MAC request chain starts at most once per connection: set when full info starts
     * the chain, cleared on disconnect and on ACCESSORIES_MATCHED_SUCCESSFULLY.
     */
    var isGetMac = false
    /**
     * Total gear count from the latest full or transmission info; it is also stored under
     * "back_all_gear" and posted as event type 47.
     */
    var totalGear: Int = 0
    /**
     * Recomputed from the current device's typeKey through DeviceUtil.checkGearsType before most
     * type-dependent branches, so a stale value here is overwritten rather than trusted.
     */
    var currentDeviceType: TypeVo.GearsType = TypeVo.GearsType.MountainBike
    /**
     * Set when the user picks a device in the modify window; obtainCurrentDeviceBattery consumes
     * it to start one automatic connection if that device is not yet connected, and onConnected
     * clears it.
     */
    private var isAutoConnectionDevice = false
    /**
     * Limits the firmware upgrade prompt to one dialog until connectionDevice resets it on the
     * next manual connection.
     */
    var isTipsing = false
    /**
     * The device the whole screen works on. Chosen in the device list observer and set to null
     * when the list comes back empty.
     */
    var currentDevice: DeviceBean? = null
    private var deviceList = arrayListOf<DeviceBean>()
    /**
     * These page lists are rebuilt together by handlerDevice and handlerDeviceStatic and must keep
     * the same length and order: index i in each refers to page i of the ViewPager.
     */
    private val deviceViews = arrayListOf<View>()
    private val batteryTvArray = arrayListOf<TextView>()
    private val batteryIvArray = arrayListOf<ImageView>()
    private val batteryStateArray = arrayListOf<TextView>()
    /**
     * Shifter type code of each page, such as "2" for the page built first in the default layouts.
     * indexOf on this list is how the code finds a component's page, and it returns -1 when that
     * component has no page.
     */
    private val batteryShifterTypeList = arrayListOf<String>()
    /**
     * Page indicator views, one per page, added to the page_dot container.
     */
    private val dots = arrayListOf<View>()
    /**
     * Index of the selected page. It can briefly be -1 after the refresh button sets it from
     * indexOf("2"); setPagerData and obtainCurrentDeviceBattery put it back to 0 in that case.
     */
    var nowDevicePosition = 0
    /**
     * Display descriptors (drawable, unit text, shifter type, and kit name and icon where given)
     * from which the pages are inflated.
     */
    private var deviceShowBeanArr = arrayListOf<DeviceShowBean>()
    /**
     * Device picker dialog, created on the first menu tap and reused afterwards with a refreshed
     * list.
     */
    var dialog: DeviceListDialog? = null
    /**
     * The ride values below are formatted strings sent in the event-12 broadcast.
     * currentRideStatus is set to "1" when a ride starts, to "7" when one ends, and otherwise to
     * the server's last ride status.
     */
    private var currentRideTime = "00:00:00"
    private var currentRideStatus = "0"
    private var currentRideDistance = "0"
    private var currentRidePower = "0"
    private var currentRideSpeed = "0"
    private var totalMileage = "0"
    private var averageSpeed = "0"
    private var calories = "0"
    private var rideStartDialog: RideStartDialog? = null
    private var rideStartSettingStatus = 0
    /**
     * Set just before the Bluetooth enable request is launched so that onResume, which runs when
     * that screen closes, reloads only if Bluetooth is now on.
     */
    var isOpenBleInt = false
    /**
     * Makes the delayed END_RIDE notice after the first successful last-ride fetch happen once per
     * fragment instance.
     */
    var isLoadRideRecord = false
    /**
     * Elapsed ride time in seconds, incremented by the handler tick and reset to 0 by STOP_RIDE.
     */
    private var useTimestamp: Long = 0
    /**
     * The mode view uses select_mode, derived as 0 when threshold is 1 and 1 for any other value.
     */
    var threshold = 1 // 保护阈值 1:运动模式 2:普通模式
    /**
     * Holds the bean between the delete request and its result, so the result handler knows which
     * MAC to drop and clean up.
     */
    var unbindDevice: DeviceBean? = null
    var isOpenPermission = false // 是否已经弹窗了，处理弹窗问题
    /**
     * Cleared before a manual connection; the next full info result then uploads the complete info
     * once and sets it again.
     */
    var isUploadInf: Boolean = false
    /**
     * Assigned only in the full info observer. updateDeviceView reads it in its zero-battery
     * fallbacks for the head, left, right and "6" pages, so those branches rely on a full info
     * result having arrived first.
     */
    private lateinit var curGearAllInfoBean: GearAllInfoBean
    /**
     * Firmware entries from the latest full info; the newest-firmware observer matches them to
     * server entries by address.
     */
    private var curFirmwareList: ArrayList<FirmwareInfoBean>? = null
    /**
     * Rename dialog, built once and reused; its text field is filled only when it is first built.
     */
    private var dialogEditEquipName: SubmitDialog? = null
    /**
     * True only when coarse location was already granted at the time initData ran.
     */
    private var allGranted = false


    /**
     * Bound to the main looper, so the ride clock and UI updates in these messages run on the UI
     * thread. clearHandler removes START_RIDE and STOP_RIDE so only one chain of timer ticks is
     * pending.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) { //接受消息
            when (msg.what) {
                START_RIDE -> {
                    // Each tick first checks that a ride is still active for the current MAC; once
                    // it is not, the clock switches to STOP_RIDE instead of rescheduling.
                    if (RideLocationUtils.isRide(currentDevice?.mac ?: "")) {
                        //当前骑行时间
                        currentRideTime = getRideTime(useTimestamp)
                        LogUtils.d(TAG, "currentRideTime:$currentRideTime")
                        //广播骑行数据
                        broadcastRideData()
                        // The counter advances after the time is formatted, so a ride starting at
                        // 0 shows "00:00:00" on the first tick and "00:00:01" one second later.
                        useTimestamp++
                        sendEmptyMessageDelayed(START_RIDE, 1000)
                        LogUtils.i(
                            TAG,
                            "--------3333333333----------   走了开锁计时"
                        )
                    } else {
                        LogUtils.i(
                            TAG,
                            "--------2222222222----------   走了停止计时"
                        )
                        sendEmptyMessage(STOP_RIDE)
                    }
                }
                STOP_RIDE -> {
                    LogUtils.i(
                        TAG,
                        "-----------111111111-------   走了停止计时"
                    )
                    // Resets the per-ride values to zero but leaves totalMileage and
                    // currentRidePower unchanged, and then broadcasts so that listeners see the
                    // cleared ride.
                    useTimestamp = 0
                    currentRideTime = "00:00:00"
                    currentRideDistance = "0"
                    currentRideSpeed = "0"
                    averageSpeed = "0"
                    calories = "0"
                    //广播骑行数据
                    broadcastRideData()
                }
                // Polls every 2000 ms: when DeviceManager reports a connected or added device it
                // switches the icon to connected and closes the connect dialog. It reschedules
                // whether or not a device is connected.
                IS_CONNECTED -> {
                    if (DeviceManager.isConnectOrAdded()) {
                        // requireView() throws once the view is gone; the catch keeps the polling
                        // loop from crashing in that case.
                        try {
                            requireView().findViewById<ImageView>(R.id.iv_ble_connect)?.setImageResource(
                                R.drawable.ble_connect
                            )
                            activity?.let { ConnectRequestDialog.dismiss(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    sendEmptyMessageDelayed(IS_CONNECTED, 2000)

                }
            }
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Registers this fragment on the bus before any data is loaded. On Android 13 and above it
     * also asks for the notification permission through PermissionX and ignores the outcome.
     */
    override fun initView() {
        BusUtils.register(this)
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.main_status_bar_view))
        PublicUtils.setFont(requireContext(), requireView().findViewById(R.id.tv_add_equip), "Italic")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionX.init(this)
                .permissions(android.Manifest.permission.POST_NOTIFICATIONS)
                .request { granted: Boolean, grantedList: List<String>, deniedList: List<String> ->
                }
        }
    }

    /**
     * Shows an informational prompt with the denied permission's name formatted into the message;
     * both buttons only close it.
     */
    private fun showPer(deniedPermissionsStr: String) {
        PromptDialog(requireActivity()).apply {
            setTitle(getString(R.string.public_module_hint))
            setContent(String.format(getString(R.string.public_module_denied_permissions_des),deniedPermissionsStr))
            isShowCancel(true)
            setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                }

                override fun onCancel() {
                }
            })
            show()
        }
    }

    /**
     * Reload entry point, reached from onResume, the refresh button, switching, deleting and
     * renaming devices, and an unbound MQTT message. It resets the connection look, greets by the
     * stored nickname, checks location permission and fires the three requests whose results drive
     * the rest of the screen.
     */
    override fun initData() {
        val name = SpUtils.getStringSp("sp_nickname")
        // Puts the icon into the disconnected state and hides the mode button; the full info
        // observer shows the button again for the types that support it.
        setBleDisConnectionState()
        requireView().findViewById<TextView>(R.id.tv_welcome_prompt).setText(String.format(getString(R.string.front_page_welcome_prompt),name))

        // Only coarse location is checked here. isOpenPermission limits the explanatory prompt to
        // once per fragment instance even though initData runs on every resume.
        if (ActivityCompat.checkSelfPermission( //判断是否有权限
                requireActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            allGranted = true
        } else {
            if (!isOpenPermission) {
                isOpenPermission = true
                showPer(getString(R.string.public_module_location_information))
            }
        }
        deviceViewModel.getProductAnimation("0")
        // The device list result is the start of the chain that picks the current device, builds
        // its pages and connects.
        deviceViewModel.getNewDeviceList2()
        personalViewModel.getUserInfo(false)
        // Restores the mode button from the stored select_mode, defaulting to 0 (sport), until the
        // device reports its own threshold.
        val selectMode = SpUtils.getIntNotSp("select_mode", 0)
        setModeView(selectMode)
    }

    /**
     * Maps select_mode 0 to the sport label, speed icon and red selector, and 1 to the normal
     * label and icon; any other value leaves the views as they were.
     */
    private fun setModeView(selectMode: Int) {
        when (selectMode) {
            0 -> {
                requireView().findViewById<TextView>(R.id.have_device_tv)
                    .setText(getString(R.string.public_module_sport_mode))
                requireView().findViewById<ImageView>(R.id.have_device_iv)
                    .setImageResource(R.drawable.mode_speed)
                requireView().findViewById<LinearLayout>(R.id.have_device_ll)
                    .setBackgroundResource(R.drawable.selector_skip_btn_red)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.have_device_tv)
                    .setText(getString(R.string.public_module_normal_mode))
                requireView().findViewById<ImageView>(R.id.have_device_iv)
                    .setImageResource(R.drawable.mode_common)
                requireView().findViewById<LinearLayout>(R.id.have_device_ll)
                    .setBackgroundResource(R.drawable.selector_skip_btn)
            }
        }
    }

    /**
     * Wires the header, pager arrows, Bluetooth toggle, rename, refresh, add-device and
     * mode-selection controls.
     */
    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            // Posts MAIN_TAB_NOTICE without a payload; the bus receivers decide what the search
            // icon opens.
            BusUtils.post(CommonEvent(CommonEvent.MAIN_TAB_NOTICE, null))
        }
        //打开官网
        requireView().findViewById<ImageView>(R.id.iv_logo_title).setOnClickListener {
            val skipIntent = Intent()
            skipIntent.action = "android.intent.action.VIEW"
            skipIntent.data = Uri.parse("https://vendor.example/")
            startActivity(skipIntent)
        }
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            showSelectDialogDevice()
        }
        // Left and right arrows move one page at a time within 0 and size − 1; the pager's
        // onPageSelected then updates the dots and the MAC line.
        requireView().findViewById<ImageView>(R.id.iv_left_page).setOnClickListener {
            if (nowDevicePosition > 0) {
                nowDevicePosition--
                requireView().findViewById<ViewPager>(R.id.have_device_viewpager)
                    .setCurrentItem(nowDevicePosition, true)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_right_page).setOnClickListener {
            if (nowDevicePosition < deviceShowBeanArr.size - 1) {
                nowDevicePosition++
                requireView().findViewById<ViewPager>(R.id.have_device_viewpager)
                    .setCurrentItem(nowDevicePosition, true)
            }
        }
        requireView().findViewById<ImageView?>(R.id.iv_ble_connect)?.setOnClickListener {
            // On Android 12 and above the Bluetooth connect and scan permissions are requested;
            // below that, coarse location is requested in both slots.
            PermissionX.init(this)
                .permissions(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        android.Manifest.permission.BLUETOOTH_CONNECT
                    else android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        android.Manifest.permission.BLUETOOTH_SCAN
                    else android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String> ->
                    if (allGranted) {
                        // Acts as a toggle: a connected current device is disconnected with a
                        // toast; otherwise a connection is started only if location services are
                        // on. With Bluetooth off, the system enable request is shown instead.
                        if (ScanUtils.isEnable()) {
                            if (DeviceManager.isConnect(currentDevice?.mac)) {
                                DeviceManager.disconnect(currentDevice?.mac)
                                Kit.showToast(getString(R.string.front_page_bluetooth_connection_ble_disconnect))
                            } else {
                                if (OpenLocationUtils.isOpenLocation(requireActivity())) {
                                    // Cleared so that the next full info result after this
                                    // connection is uploaded again.
                                    isUploadInf = false
                                    connectionDevice()
                                }
                            }
                        } else {
                            openBle()
                        }
                    } else {
                        showPer(getString(R.string.public_module_discover_and_connect_to_nearby_devices))
                    }
                }

        }
        requireView().findViewById<TextView>(R.id.tv_equip_name).setOnClickListener {
            showStartDialog()
        }
        // Pull-to-refresh gestures are disabled; the spinner is only started by the refresh
        // button, and the list observer stops it.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.main_swipe).isEnabled = false
        requireView().findViewById<MySwipeRefreshLayout>(R.id.main_swipe).setOnRefreshListener {
            initData()
        }
        requireView().findViewById<LinearLayout>(R.id.iv_ble_refresh).setOnClickListener {
            // Aims the page at the "2" component before reloading; this gives -1 if no such page
            // exists, which setPagerData later turns into 0.
            nowDevicePosition = batteryShifterTypeList.indexOf("2")
            requireView().findViewById<MySwipeRefreshLayout>(R.id.main_swipe).isRefreshing = true
            initData()
        }
        requireView().findViewById<LinearLayout>(R.id.add_layout).setOnClickListener {
            NearbyDeviceActivity.start(requireContext())
        }
        // Offers sport and normal mode; picking the mode already stored returns without sending
        // anything, otherwise the chosen index goes to setModelCmd.
        requireView().findViewById<LinearLayout>(R.id.have_device_ll).setOnClickListener {
            val strings = listOf(getString(R.string.public_module_sport_mode), getString(R.string.public_module_normal_mode))
            var selectMode = SpUtils.getIntNotSp("select_mode", 0)
            DialogUtils.showSelectModeDialog(requireActivity(), strings, "", selectMode) { index, _ ->
                when (index) {
                    0 -> {

                        if (index == selectMode) return@showSelectModeDialog
                        setModelCmd(index)
                    }
                    1 -> {

                        if (index == selectMode) return@showSelectModeDialog
                        setModelCmd(index)
                    }
                }
            }
        }


    }

    //设置保护阈值指令
    fun setModelCmd(index: Int) {
        // Does nothing without a current device. Index 0 maps to threshold 1 and 1 to threshold 2;
        // the request dialog shown here is closed by the setProtectionThresholdResult observer,
        // which also saves the mode.
        currentDevice?.let {
            RequestDialog.show(requireActivity())
            threshold = if (index == 0) 1 else 2
            bikeViewModel.setProtectionThreshold(
                it,
                0,
                threshold
            )
        }
    }


    /**
     * Starts a manual connection to the current device. The first show call installs a cancel
     * handler that disconnects, the second sets the searching message, and the actual connect runs
     * 1000 ms later. isTipsing is reset so a firmware prompt can appear again after this
     * connection.
     */
    private fun connectionDevice() {
        isTipsing = false
        ConnectRequestDialog.show(
            requireActivity(),
            object : ConnectRequestDialog.OnConfirmListener {
                override fun onCancel() {
                    DeviceManager.disconnect(currentDevice?.mac)
                    ConnectRequestDialog.dismiss(requireActivity())
                }
            })
        ConnectRequestDialog.show(requireActivity(), getString(R.string.public_module_searching_for_devices))
        // A separate local handler, so clearHandler, which only clears the ride messages of the
        // field handler, never cancels this delayed connect.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            DeviceManager.connect(
                currentDevice?.mac,
                currentDevice?.password,
                currentDevice?.typeKey ?: "",
                object : ISessionListener by ConnectDeviceSessionListener(this@MainFragment) {
                    override fun onConnecting() {
                    }

                    override fun onConnected() { //蓝牙连接
                        // Cleared so obtainCurrentDeviceBattery does not start another automatic
                        // connection for the same selection.
                        isAutoConnectionDevice = false
                        // Posted sticky so subscribers registered later still receive the latest
                        // connection state; deviceRefresh reacts to it in this fragment.
                        BusUtils.postSticky(DeviceEvent(currentDevice?.mac ?: "", DeviceEvent.STATUS_CONNECTED))
                    }

                    override fun onDisconnected() {
                        BusUtils.postSticky(DeviceEvent(currentDevice?.mac ?: "", DeviceEvent.STATUS_DISCONNECTED))
                    }

                    override fun onReady() {
                    }
                })


        }, 1000)
    }

    /**
     * INVISIBLE rather than GONE keeps the mode button's space in the layout while it is hidden.
     */
    fun setBleDisConnectionState() {
        requireView().findViewById<ImageView>(R.id.iv_ble_connect)?.setImageResource(R.drawable.ble_no_connect)
        requireView().findViewById<LinearLayout>(R.id.have_device_ll)?.setVisibility(View.INVISIBLE)

    }

    /**
     * The rename dialog is built only once, so its text field holds the name shown at that moment.
     * On confirm the request uses the text of tv_equip_mac, which onPageSelected replaces with a
     * component MAC on some pages, and the result observer closes the dialog and reloads.
     */
    private fun showStartDialog() {
        if (dialogEditEquipName == null) {
            dialogEditEquipName = activity?.let { activity ->
                SubmitDialog(activity).apply {
                    setTitleTv(getString(R.string.front_page_add_device_lf_edting_device_name))
                    setEditTextHint(getString(R.string.front_page_device_name_please_enter_the_device_name))
                    setBtnTv(getString(R.string.public_module_zl_set_sure))
                    setEtText(requireView().findViewById<TextView>(R.id.tv_equip_name).text.toString())
                    setOnConfirmListener(object : SubmitDialog.OnConfirmListener {
                        override fun onConfirm(content: String) {
                            this@MainFragment.activity?.let {
                                RequestDialog.show(it)
                            }
                            deviceViewModel.modifyDeviceInfo(
                                requireView().findViewById<TextView>(R.id.tv_equip_mac).text.toString(),
                                content, "", "", "", "", "", "", ""
                            )
                        }
                    })
                }
            }

        }
        dialogEditEquipName?.let {
            it.show()
        }
    }

    /**
     * The first call builds the picker with the current list; later calls only pass the newest
     * deviceList. onMenu anchors the action window on the dialog's title view; onChange shows the
     * request dialog and reloads.
     */
    private fun showSelectDialogDevice() {
        if (dialog == null) {
            dialog = DeviceListDialog(requireActivity())
            dialog?.setArrayDeviceBean(deviceList)
            dialog?.setOnConfirmListener(object : DeviceListDialog.OnConfirmListener {
                override fun onMenu(bean: DeviceBean) {
                    dialog?.findViewById<TextView>(R.id.title_tv)
                        ?.let { showModifyWindow(it, bean) }
                }

                override fun onChange() {
                    RequestDialog.show(context)
                    initData()
                }

            })
        } else {
            dialog?.changeArrayDeviceBean(deviceList)
        }
        dialog?.show()
    }

    /**
     * Click index 0 selects the device and index 1 deletes it; both are blocked by a prompt while
     * RideLocationUtils reports any active ride.
     */
    fun showModifyWindow(layout: View, bean: DeviceBean) {
        val modifyWindow = ModifyWindow(requireActivity(), ModifyWindow.ModifyWindowCall { clickIndex ->
            if (clickIndex == 0) {
                //判断骑行
                if (RideLocationUtils.isHaveARide()) {
                    PromptDialog(requireActivity()).apply {
                        setTitle(getString(R.string.public_module_hint))
                        setContent(getString(R.string.public_module_you_have_riding))
                        isShowCancel(false)
                        setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                            override fun onConfirm() {
                            }

                            override fun onCancel() {
                            }
                        })
                        show()
                    }
                } else {
                    // The old device is disconnected only when a different MAC is chosen; picking
                    // the current device again keeps the link.
                    if (currentDevice != null && currentDevice!!.mac != bean.mac) {
                        DeviceManager.disconnect(currentDevice!!.mac)
                    }
                    // Together with the stored MAC below, this makes the reload choose this bean
                    // and connect to it automatically once.
                    isAutoConnectionDevice = true
                    RequestDialog.show(context)
                    SpUtils.putNotSp("current_device_mac", bean.mac)
                    SpUtils.putNotSp(
                        "current_device",
                        Gson().toJson(bean, DeviceBean::class.java)
                    )
                    initData()
                    dialog?.dismiss()
                }
            } else if (clickIndex == 1) {
                if (RideLocationUtils.isHaveARide()) {
                    PromptDialog(requireActivity()).apply {
                        setTitle(getString(R.string.public_module_hint))
                        setContent(getString(R.string.equipment_please_end_biking))
                        isShowCancel(false)
                        setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                            override fun onConfirm() {
                            }

                            override fun onCancel() {
                            }
                        })
                        show()
                    }

                } else {
                    // Stored so deleteDeviceResult can clean up this device; the total distances
                    // are reset here, before the server confirms the deletion.
                    unbindDevice = bean
                    deviceViewModel.deleteDevice(bean.id ?: "", bean.isShowMode)
                    SpUtils.putNotSp(SpUtils.SP_TOTAL_DISTANCE(), "0.00") //清除骑行记录，数据要归零
                    SpUtils.putNotSp(SpUtils.SP_TOTAL_DISTANCE_NEW(), "0.00") //清除骑行记录，数据要归零
                }
            }
        })
        modifyWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Registers every view-model observer with this fragment as lifecycle owner; each one ignores
     * null results and handles the error and success sides separately.
     */
    override fun initSubscribe() {
        // Kit list result for the current device: an empty list builds the default pages from the
        // device type, otherwise the kit items are attached and pages are built from them. This
        // relies on currentDevice having been set by the device list observer that requested the
        // kit.
        deviceViewModel.listKitByProductIdResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.success?.let { it ->
                if (it.size == 0) {
                    handlerDevice(currentDevice!!)
                } else {
                    currentDevice?.kitBeanList = it
                    handlerDeviceStatic(currentDevice!!)
                }
            }
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
        })

        // Continues the MAC chain started by sequenceGetDeviceMac: a 57 result asks for 54, and a
        // 54 result asks for 56. Each result stores the MAC under its own key, shows it only when
        // the current page's shifter type matches, and saves it as an accessory of the device.
        bikeViewModel.getDeviceMacResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.success?.let {
                when (it.deviceType) {
                    57 -> {
                        currentDevice?.let { device ->
                            sequenceGetDeviceMac(
                                device,
                                54
                            )
                            SpUtils.putSp(SpUtils.SP_MAC_Q(), it.mac)
                            // Reads the page type at nowDevicePosition, so it expects a valid page
                            // index at this point.
                            val currentShifType = batteryShifterTypeList[nowDevicePosition]
                            if (currentShifType == "1") {
                                requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                    it.mac
                            }

                            deviceViewModel.accessoriesSave(
                                device.id,
                                it.mac,
                                "50"
                            )
                        }

                    }
                    54 -> {
                        currentDevice?.let { device ->
                            sequenceGetDeviceMac(
                                device,
                                56
                            )
                            SpUtils.putSp(SpUtils.SP_MAC_L(), it.mac)
                            val currentShifType = batteryShifterTypeList[nowDevicePosition]
                            if (currentShifType == "3") {
                                requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                    it.mac
                            }
                            deviceViewModel.accessoriesSave(
                                device.id,
                                it.mac,
                                "51"
                            )

                        }

                    }
                    56 -> {
                        SpUtils.putSp(SpUtils.SP_MAC_R(), it.mac)
                        val currentShifType = batteryShifterTypeList[nowDevicePosition]
                        if (currentShifType == "4") {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text = it.mac
                        }

                        // The result for 56 is saved as accessory "53" in both the OXTwoBike
                        // branch and the other branch.
                        currentDevice?.let { device ->
                            val gearsType = DeviceUtil.checkGearsType(device.typeKey)
                            currentDeviceType = gearsType
                            when (currentDeviceType) {
                                TypeVo.GearsType.OXTwoBike -> {
                                    deviceViewModel.accessoriesSave(
                                        device.id,
                                        it.mac,
                                        "53"
                                    )
                                }
                                else -> {
                                    deviceViewModel.accessoriesSave(
                                        device.id,
                                        it.mac,
                                        "53"
                                    )
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
        })

        // Device list result. Request dialog and refresh spinner are stopped first, whether the
        // request failed or succeeded.
        deviceViewModel.getNewDeviceListResult.observe(this, Observer { result ->
            result ?: return@Observer
            RequestDialog.dismiss(requireActivity())
            requireView().findViewById<MySwipeRefreshLayout>(R.id.main_swipe).isRefreshing = false
            result.error?.let {
                Kit.showErrorToast(it)
                activity?.let {
                    RequestDialog.dismiss(requireActivity())
                }
            }
            // The new list replaces deviceList and is posted sticky for other screens.
            result.success?.let { list ->
                deviceList = list
                BusUtils.postSticky(deviceList)
                if (list.isNotEmpty()) {
                    // Selection rule: the stored MAC is used if it is still in the list, otherwise
                    // the first device. Example: stored "AA" with list [BB, AA] gives AA; stored
                    // "CC" or nothing gives BB.
                    val tempMac =
                        SpUtils.getStringNotSp("current_device_mac") ?: ""
                    if (!TextUtils.isEmpty(tempMac)) {
                        var tempBean: DeviceBean? = null
                        // The loop does not stop at a match, so if two beans shared a MAC the last
                        // one would be chosen.
                        for (bean in list) {
                            if (bean.mac == tempMac) {
                                tempBean = bean
                            }
                        }
                        if (tempBean != null) {
                            currentDevice = tempBean
                        } else {
                            currentDevice = list[0]
                        }
                    } else {
                        currentDevice = list[0]
                    }
                    BusUtils.postSticky(
                        DeviceListEvent(
                            0,
                            currentDevice?.let { DeviceListResult(it, list) }
                        ))
                    requireView().findViewById<View>(R.id.no_device_layout).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.have_device_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_menu).visibility = View.VISIBLE
                    // Persists the choice, so later reloads keep the same device until the user
                    // picks another.
                    SpUtils.putNotSp("current_device_mac", currentDevice?.mac ?: "")
                    SpUtils.putNotSp(
                        "current_device",
                        Gson().toJson(currentDevice, DeviceBean::class.java)
                    )
                    // Next step of the chain; currentDevice cannot be null here because the list
                    // is not empty.
                    deviceViewModel.listKitByProductId(currentDevice!!.type,PublicUtils.getCurrentLanguage())
                } else {

                    // Empty list: clears the stored selection, shows the no-device layout and
                    // posts a DeviceListEvent with no device.
                    DeviceManager.otherDeviceDisconnection("")
                    SpUtils.putNotSp("current_device_mac", "")
                    SpUtils.putNotSp("current_device", "")
                    requireView().findViewById<View>(R.id.no_device_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.have_device_layout).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
                    currentDevice = null
                    BusUtils.postSticky(DeviceListEvent(0, null))
                }
                dialog?.changeArrayDeviceBean(deviceList)


                // MQTT topics are rebuilt from every device's IMEI and resubscribed, throttled by
                // ClickUtils with a 2000 ms window under its own key so rapid reloads do not
                // resubscribe each time.
                if (!ClickUtils.isFastClick(2000, "98161")) {
                    MQTTUtils.tagImeiArray.clear()
                    for (bean in list) {
                        MQTTUtils.tagImeiArray.add(bean.imei)
                    }
                    MQTTUtils.reSubscribeArray()
                }

            }
        })

        // Full info result. It uploads the info once per connection, syncs the protection mode,
        // refreshes the pages, may start the MAC chain, reports faults, publishes the gear count
        // and ride data, and asks for newer firmware.
        commonViewModel.getDeviceAllInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let { it ->
                curGearAllInfoBean = it
                // isUploadInf limits this upload of the whole bean as JSON to the first result
                // after connectionDevice cleared it.
                if (!isUploadInf) { //保存当前版本到云端
                    isUploadInf = true
                    currentDevice?.let { device ->
                        device.id?.let { it1 ->
                            deviceViewModel.uploadWarnInfoNewOnly(
                                it1, Gson().toJson(it)

                            )
                        }
                    }
                }
                // The device's own protection value overrides the stored mode: 1 gives select_mode
                // 0, anything else gives 1.
                this.threshold = it.ptotect
                val selectMode = if (threshold == 1) 0 else 1
                SpUtils.putNotSp("select_mode", selectMode)
                setModeView(selectMode)
                currentDeviceType = DeviceUtil.checkGearsType(currentDevice?.typeKey ?: "")
                when (currentDeviceType) {
                    // For these three types the mode button is shown, and the MAC chain starts
                    // once per isGetMac after 200 ms, only when the stored "back_version" parses
                    // to at least 2.52. Example: "2.6" starts it, "2.5" does not; a value that is
                    // not a number makes toFloat throw.
                    TypeVo.GearsType.OXTwoBike, TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                        requireView().findViewById<LinearLayout>(R.id.have_device_ll)?.visibility =
                            View.VISIBLE
                        updateDeviceView(it)
                        if (!isGetMac) {
                            isGetMac = true

                            var v = SpUtils.getStringSp("back_version")
                            var version: Float = 0.0f
                            if (!TextUtils.isEmpty(v)) {
                                version = v!!.toFloat()
                            }
                            if (version >= 2.52f) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    currentDevice?.let {
                                        sequenceGetDeviceMac(
                                            it,
                                            57
                                        )
                                    }
                                }, 200)
                            }
                        }
                    }
                    else -> {
                        updateDeviceView(it)
                    }
                }
                // A fault is reported when error is non-empty and not "0x0"; the accessory type is
                // "52" for the three types above and "50" for the rest.
                if (!TextUtils.isEmpty(it.error) && it.error != "0x0") {
                    currentDevice?.let { bean ->
                        bean.id?.let { it2 ->
                            val type = DeviceUtil.checkGearsType(currentDevice!!.typeKey)
                            currentDeviceType = type
                            var deviceType = "50"
                            when (type) {
                                TypeVo.GearsType.OXTwoBike, TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike  -> {
                                    deviceType = "52"
                                }
                                else -> {
                                    deviceType = "50"
                                }

                            }
                            deviceViewModel.uploadWarnInfoNew(
                                it2,
                                it.error,
                                deviceType,
                                currentDevice!!.typeKey,
                                Gson().toJson(it)

                            )
                        }
                    }
                }

                // Front faults use the same rule and are always reported with type "50".
                if (!TextUtils.isEmpty(it.errorFront) && it.errorFront != "0x0") {
                    currentDevice?.let { bean ->
                        bean.id?.let { it2 ->

                            deviceViewModel.uploadWarnInfoNew(
                                it2,
                                it.errorFront,
                                "50",
                                currentDevice!!.typeKey,
                                Gson().toJson(it)

                            )
                        }
                    }
                }

                // The gear count is stored and posted sticky as event type 47 before the ride data
                // broadcast.
                totalGear = it.totalGear
                SpUtils.putNotSp("back_all_gear", totalGear)
                BusUtils.postSticky(
                    CommonEvent(
                        47,
                        it.totalGear
                    )
                )
                broadcastRideData()
                // Builds the firmware query as comma-joined "code-name-mac" parts. Example:
                // entries (A, 1.2) and (B, 3.0) for MAC M give "A-1.2-M,B-3.0-M".
                currentDevice?.let { deviceBean ->
                    curFirmwareList = it.firmwareList
                    var typeKey = ""
                    for(bean in it.firmwareList){
                        var code = bean.code
                        var name = bean.name
                        typeKey += code+"-"+name+"-"+deviceBean.mac+","
                    }
                    // Drops the trailing comma; an empty firmware list leaves an empty string, and
                    // the query is still sent.
                    if(typeKey.length>0){
                        typeKey = typeKey.substring(0, typeKey.length - 1);
                    }
                    deviceViewModel.getNewestFirmware(
                       typeKey, deviceBean.type
                    )
                }
            }


        })

        // Transmission version result: refreshes the pages, stores and posts the gear count and
        // broadcasts ride data; its errors are not shown.
        commonViewModel.getTransmissionVersionInfoResult.observe(this, { result ->
            result ?: return@observe
            result.error?.let {
                it.toString()
            }
            result.success?.let {
                updateDeviceView(it)
                totalGear = it.totalGear
                SpUtils.putNotSp("back_all_gear", totalGear)
                BusUtils.postSticky(
                    CommonEvent(
                        47,
                        it.totalGear
                    )
                )
                broadcastRideData()
            }

        })
        // Stores the account role; a failure while storing is only printed.
        personalViewModel.getUserInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                try {
                    SpUtils.putSp("current_account_role", it.role)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Deletion result: mileage coefficients for suffixes "1" to "4" are set to -1, the removed
        // device is dropped from DeviceManager if still connected, its remaining gear time is
        // cleared and the screen reloads.
        deviceViewModel.deleteDeviceResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                Kit.showSuccessToast(com.obmerix.commonutils.R.string.front_page_switch_device_successfully_deleted)
                SpUtils.putNotSp(SpUtils.GET_SP_COEFFICIENT() + "1", -1) //清楚里程系数
                SpUtils.putNotSp(SpUtils.GET_SP_COEFFICIENT() + "2", -1) //清楚里程系数
                SpUtils.putNotSp(SpUtils.GET_SP_COEFFICIENT() + "3", -1) //清楚里程系数
                SpUtils.putNotSp(SpUtils.GET_SP_COEFFICIENT() + "4", -1) //清楚里程系数
                unbindDevice?.let {
                    if (DeviceManager.isConnect(it.mac)) {
                        DeviceManager.delete(it.mac)
                    }
                    SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_TIME(it.mac), "")
                    unbindDevice = null
                }
                initData()
            }
        })

        // Rename result: closes the rename and request dialogs and reloads so the new name is
        // shown.
        deviceViewModel.modifyDeviceInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                Kit.showSuccessToast(getString(R.string.front_page_device_name_name_success))
                dialogEditEquipName?.dismiss()
                activity?.let { RequestDialog.dismiss(it) }
                initData()
            }
        })
        // Ride started on the server: the returned record id is stored under the IMEI plus
        // "recordId", the last ride data is fetched and local tracking with the timer begins.
        deviceViewModel.startRideResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let { it ->
                currentRideStatus = "1"
                currentDevice?.let { the ->
                    SpUtils.putNotSp((the.imei ?: "") + "recordId", it)
                    deviceViewModel.getLastRideData(the.imei ?: "")
                    startRide(requireActivity(), the)
                }
            }
        })
        // Ride upload accepted: status becomes "7", the last ride data is fetched again and
        // endRide clears the stored record id and unlock time.
        deviceViewModel.uploadRideInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                currentRideStatus = "7"
                currentDevice?.let {
                    deviceViewModel.getLastRideData(it.imei ?: "")
                    endRide(it)
                }
            }
        })

        // Applies the last ride data. After the first successful fetch in this fragment, an
        // END_RIDE event is posted once, 1000 ms later.
        deviceViewModel.getLastRideDataResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                handlerLastRideData(requireActivity(), it)
            }
            // 首次加载后通知刷新骑行记录
            if (!isLoadRideRecord) {
                isLoadRideRecord = true
                if (result.success != null) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        BusUtils.post(CommonEvent(CommonEvent.END_RIDE, null))
                    }, 1000)
                }
            }
        })
        // Loads the product animation image into img_default with Glide when the URL is not empty.
        deviceViewModel.getProductAnimationResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                if (!TextUtils.isEmpty(it.url)) {
                    Glide.with(this)
                        .load(it.url)
                        .into(requireView().findViewById<ImageView>(R.id.img_default))
                }
            }
        })

        // Both current gear results are posted sticky under the same GET_CURRENT_GEAR_RESULT type,
        // so receivers see the rear and front values as one kind of event.
        commonViewModel.getCurrentGearResult.observe(this, Observer { result ->
            result ?: return@Observer

            result.success?.let {
                BusUtils.postSticky(CommonEvent(CommonEvent.GET_CURRENT_GEAR_RESULT, it))
            }
        })
        commonViewModel.getCurrentFontGearResult.observe(this, Observer { result ->
            result ?: return@Observer

            result.success?.let {
                BusUtils.postSticky(CommonEvent(CommonEvent.GET_CURRENT_GEAR_RESULT, it))
            }
        })

        // On failure only the request dialog is closed; on success SET_GEAR_RESULT is posted
        // sticky without a payload.
        bikeViewModel.setRearLiftingResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                activity?.let { RequestDialog.dismiss(it) }
            }
            result.success?.let {
                BusUtils.postSticky(CommonEvent(CommonEvent.SET_GEAR_RESULT, null))
            }

        })
        bikeViewModel.setfrontLiftingResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { error ->
                activity?.let { RequestDialog.dismiss(it) }
            }
            result.success?.let {
                BusUtils.postSticky(CommonEvent(CommonEvent.SET_HEAD_GEAR_RESULT, null))
            }

        })
        // A successful fault upload replaces any showing fault alarm dialog with one built from
        // the result.
        deviceViewModel.uploadWarnInfoNewResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let { ex ->

                try {
                    Kit.showErrorToast(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            result.success?.let {
                FaultAlarmDialog.dismiss(requireActivity())
                FaultAlarmDialog.show(requireActivity(), it, FaultAlarmConfirmListener(this@MainFragment))
            }
        })
        // Threshold command result: stores current_threshold and select_mode, updates the mode
        // button and the "PTOTECT:" field of the device info, then sets back dial sleep to true
        // for any threshold other than 1.
        bikeViewModel.setProtectionThresholdResult.observe(this) { result ->
            result ?: return@observe
            result.error?.let { error ->
                Kit.showErrorToast(error)
                requireActivity().let { RequestDialog.dismiss(it) }
            }
            result.success?.let {
                requireActivity().let { RequestDialog.dismiss(it) }
                SpUtils.putNotSp("current_threshold", threshold)
                val selectMode = if (threshold == 1) 0 else 1
                SpUtils.putNotSp("select_mode", selectMode)
                setModeView(selectMode)
                PublicUtils.upDataDeviceInfo("PTOTECT:", ",", threshold.toString())
                if (currentDevice != null) {
                    bikeViewModel.setBackDialSleep(currentDevice!!, threshold != 1)

                }
            }
        }

        // Newest firmware result: looks for the first server entry whose address matches a local
        // firmware code and whose version differs, and shows at most one upgrade dialog.
        deviceViewModel.getNewestFirmwareResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
                it.toString()
            }
            result.success?.let {
                // The OTA label lets return@OTA leave the run block, ending both forEach loops at
                // the first qualifying entry.
                if (it.isNotEmpty()) run OTA@{
                    it.forEach { v ->
                        if (!TextUtils.isEmpty(v.versionName) ) {
                            curFirmwareList?.forEach { bean ->
                                if(PublicUtils.getIntValue(bean.code) == v.address && !TextUtils.isEmpty(v.versionName)) {
                                    var isUpOld: String? = null
                                    if (v.versionName != null){
                                        // Trimmed and lowercased so a version sent as the text
                                        // "null" in any case is not treated as an update.
                                        isUpOld = v.versionName?.trim()?.lowercase()
                                    }
                                    // An update is offered only when the server version is not
                                    // "null", differs from the local name, and the local name is
                                    // not "0.0" or "0".
                                    if (isUpOld != "null" && bean.name != v.versionName && bean.name != "0.0" && bean.name != "0") {
                                        if (!isTipsing){
                                            isTipsing = true
                                            val currentLanguage = PublicUtils.getCurrentLanguage()
                                            var content = v.content
                                            // Picks release notes by app language; languages not
                                            // listed keep v.content, and an empty localized text
                                            // falls back to v.content when the dialog is filled.
                                            when(currentLanguage) {
                                                "zh-CN"-> {
                                                    content = v.content
                                                }
                                                "ko" -> {
                                                    content = v.contentKo
                                                }
                                                "ja" -> {
                                                    content = v.contentJa
                                                }
                                                "de" -> {
                                                    content = v.contentDe
                                                }
                                                "fr" -> {
                                                    content = v.contentFr
                                                }
                                                "it" -> {
                                                    content = v.contentIt
                                                }
                                                "es" -> {
                                                    content = v.contentEs
                                                }
                                                "pt" -> {
                                                    content = v.contentPt
                                                }
                                                "en" -> {
                                                    content = v.contentEn
                                                }
                                            }
                                            VersionUpgradeDeviceDialog(requireActivity()).apply {
                                                setContent(if(TextUtils.isEmpty(content)) v.content else content)
                                                setType(bean)
                                                setCurVersion( bean.name)
                                                setNewVersion(v.versionName!!)
                                                setOnConfirmListener(FirmwareUpgradeConfirmListener(this@MainFragment))
                                                show()


                                            }

                                        }
                                        // Reached even when isTipsing already blocked the dialog,
                                        // so later server entries are not examined in that case
                                        // either.
                                        return@OTA

                                    }
                                }
                            }
                        }
                    }
                }


            }

        })

        // Stores the back protection setting in Configuration; errors are shown as a toast.
        bikeViewModel.backSettingResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.success?.let {
                Configuration.setCUR_DEVICE_BACK_PROTECT(it)
            }
            result.error?.let {
                Kit.showErrorToast(it)
            }
        })
    }

    /**
     * Requests component MACs in the order 57, 54, 56, and the getDeviceMacResult observer moves
     * to the next step after each reply. A step is skipped when its page is missing ("1" for 57,
     * "3" for 54, "4" for 56). Example: RtoMBike pages ["2","4","3"] skip 57 and request 54
     * directly.
     */
    private fun sequenceGetDeviceMac(deviceBean: DeviceBean, cmd: Int) {
        when (cmd) {
            54 -> {
                if (batteryShifterTypeList.indexOf("3") != -1) {
                    bikeViewModel.getDeviceMac(deviceBean, 54)
                } else {
                    sequenceGetDeviceMac(deviceBean, 56)
                }

            }
            56 -> {
                if (batteryShifterTypeList.indexOf("4") != -1) {
                    bikeViewModel.getDeviceMac(deviceBean, 56)
                } else {
                    val gearsType = DeviceUtil.checkGearsType(deviceBean.typeKey)
                    currentDeviceType = gearsType
                    when (currentDeviceType) {
                        TypeVo.GearsType.OXTwoBike -> {
                            // Without a "4" page, an OXTwoBike with a "6" page still asks for 56;
                            // any other case ends the chain.
                            if (batteryShifterTypeList.indexOf("6") != -1) {
                                bikeViewModel.getDeviceMac(
                                    deviceBean,
                                    56
                                )
                            }
                        }
                        else -> {
                        }
                    }

                }

            }

            57 -> {
                if (batteryShifterTypeList.indexOf("1") != -1) {
                    bikeViewModel.getDeviceMac(deviceBean, 57)
                } else {

                    sequenceGetDeviceMac(deviceBean, 54)

                }

            }

        }

    }

    /**
     * Writes one battery update into every page. At or below 29 percent in mode 1 it sends
     * threshold 2 to the device, and below 30 percent the shown mode is forced to normal
     * regardless. Example: power at 25 percent gives threshold 2 and select_mode 1.
     */
    private fun updateDeviceView(it: GearAllInfoBean, isRetrieveInformation: Boolean = false) {
        // batteryToPercent returns a string; toInt() requires it to be an integer text.
        if (it.ptotect == 1 && commonViewModel.batteryToPercent(it.power).toInt() < 30) {
            currentDevice?.let {
                bikeViewModel.setProtectionThreshold(it, 0, 2)
            }
        }
        if (commonViewModel.batteryToPercent(it.power).toInt() < 30) {
            it.ptotect = 2
        }
        this.threshold = it.ptotect
        val selectMode = if (threshold == 1) 0 else 1
        SpUtils.putNotSp("select_mode", selectMode)
        setModeView(selectMode)
        var isRunning = false
        // Each page is found with indexOf, which gives the first page of that type.
        for (itType in batteryShifterTypeList) {
            when (itType) {
                "2", "5" -> {
                    // For the "2" and "5" pages the percent string is shown, and the same text
                    // becomes currentRidePower and is stored for other screens.
                    batteryTvArray[batteryShifterTypeList.indexOf(itType)].text =
                        commonViewModel.batteryToPercent(it.power)
                    batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility = View.VISIBLE
                    batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                    try {
                        val batteryPercent =
                            commonViewModel.batteryToPercent(it.power).toInt()
                        setPowerImage(batteryPercent,batteryShifterTypeList.indexOf(itType))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    currentRidePower =
                        batteryTvArray[batteryShifterTypeList.indexOf(itType)].text.toString()
                    SpUtils.putNotSp(
                        "sp_current_gear_battery",
                        batteryTvArray[batteryShifterTypeList.indexOf(itType)].text.toString()
                    )

                }

                "1" -> {
                    // The front power is turned into a percent. A zero value shows the sleep label
                    // only if the last full info also had no head power, and it marks the device
                    // for a new full info request.
                    val batteryPercent =
                        commonViewModel.batteryToPercent(it.headPower).toInt()
                    setPowerImage(batteryPercent, batteryShifterTypeList.indexOf(itType))
                    batteryTvArray[batteryShifterTypeList.indexOf(itType)].text = batteryPercent.toString()
                    batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility = View.VISIBLE
                    SpUtils.putNotSp(
                        "sp_current_gear_battery_head",
                        batteryTvArray[batteryShifterTypeList.indexOf(itType)].text.toString()
                    )

                    if(!TextUtils.isEmpty(batteryPercent.toString()) && PublicUtils.getDouble(batteryPercent.toString())>0){
                        batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                    }else {
                        if(curGearAllInfoBean.headPower>0){
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                        }else{
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text=getString(R.string.public_module_disconnect_sleep)
                        }
                        isRunning = true
                    }
                }

                "3" -> {
                    // Left and right pages show the raw value with the battery icon hidden; a zero
                    // value uses the same sleep and retry rule as the front page.
                    batteryTvArray[batteryShifterTypeList.indexOf(itType)].text = it.leftPower.toString()
                    batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility = View.GONE
                    if(!TextUtils.isEmpty(it.leftPower.toString()) && PublicUtils.getDouble(it.leftPower.toString())>0){
                        batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                    }else {
                        if(curGearAllInfoBean.leftPower>0){
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                        }else{
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text=getString(R.string.public_module_disconnect_sleep)
                        }
                        isRunning = true
                    }
                }
                "4" -> {
                    batteryTvArray[batteryShifterTypeList.indexOf(itType)].text = it.rightPower.toString()
                    batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility = View.GONE
                    if(!TextUtils.isEmpty(it.rightPower.toString()) && PublicUtils.getDouble(it.rightPower.toString())>0){
                        batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                    }else {
                        if(curGearAllInfoBean.rightPower>0){
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                        }else{
                            batteryStateArray[batteryShifterTypeList.indexOf(itType)].text=getString(R.string.public_module_disconnect_sleep)
                        }
                        isRunning = true
                    }
                }
                "6" -> {
                    // On OXTwoBike the "6" page shows the right power with the sleep rule; other
                    // types show fingerPower and skip the sleep check.
                    currentDevice?.let { device ->
                        currentDeviceType = DeviceUtil.checkGearsType(device.typeKey)
                        when (currentDeviceType) {
                            TypeVo.GearsType.OXTwoBike -> {
                                batteryTvArray[batteryShifterTypeList.indexOf(itType)].text =
                                    it.rightPower.toString()
                                batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility =
                                    View.GONE
                                if(!TextUtils.isEmpty(it.rightPower.toString()) && PublicUtils.getDouble(it.rightPower.toString())>0){
                                    batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                                }else {
                                    if(curGearAllInfoBean.rightPower>0){
                                        batteryStateArray[batteryShifterTypeList.indexOf(itType)].text="" //休眠
                                    }else{
                                        batteryStateArray[batteryShifterTypeList.indexOf(itType)].text=getString(R.string.public_module_disconnect_sleep)
                                    }
                                    isRunning = true
                                }
                            }
                            else -> {
                                //处理其他产品逻辑
                                batteryTvArray[batteryShifterTypeList.indexOf(itType)].text =
                                    it.fingerPower.toString()
                                batteryIvArray[batteryShifterTypeList.indexOf(itType)].visibility =
                                    View.GONE
                            }
                        }
                    }

                }
                else -> {

                }
            }
        }
        // Only DEVICE_NOTIFY_INFO passes true, so a sleeping component re-requests full info only
        // from device notifications, not from the full info result itself.
        if (isRunning && isRetrieveInformation) {
            currentDevice?.let {
                commonViewModel.getDeviceAllInfo(
                    requireActivity(), it, false, false
                )
            }
        }
    }

    /**
     * Buckets: 0, 1–9, 10–25, 26–40, 41–60, 61–99 and 100. Example: 45 shows img_battery_60. A
     * value below 0 or above 100 leaves the image unchanged.
     */
    private fun setPowerImage(batteryPercent:Int, position:Int) {
        if (batteryPercent == 0) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_0)
        } else if (1 <= batteryPercent && batteryPercent < 10) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_10)
        } else if (10 <= batteryPercent && batteryPercent < 26) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_20)
        } else if (26 <= batteryPercent && batteryPercent < 41) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_40)
        } else if (41 <= batteryPercent && batteryPercent < 61) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_60)
        } else if (61 <= batteryPercent && batteryPercent < 100) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_80)
        } else if (batteryPercent == 100) {
            batteryIvArray[position].setImageResource(R.drawable.img_battery_100)
        }
    }


    /**
     * Stores the server record id under the IMEI, adopts the server's ride status, resumes
     * tracking when that status is "1", then takes total mileage and calories and broadcasts.
     */
    private fun handlerLastRideData(context: Context, rideData: LastRideDataBean) {
        SpUtils.putNotSp((rideData.imei ?: "") + "recordId", rideData.id)
        currentRideStatus = rideData.rideStatus
        if ("1" == rideData.rideStatus) {
            riding(context, rideData)
        }
        totalMileage = rideData.totalMileage
        calories = rideData.calorie

        broadcastRideData()
    }

    //收到别的地方车辆发起骑行
    private fun riding(context: Context, bean: LastRideDataBean) {
        // The server start time is in seconds and is stored in milliseconds; an empty value stores
        // 0. Example: "120" becomes 120000. Location tracking is started, or added when tracking
        // is already running, only if this MAC is not already riding.
        currentDevice?.let {
            var startTime = 0L
            if (!TextUtils.isEmpty(bean.startDate)) {
                startTime = bean.startDate.toLong() * 1000
                LogUtils.i(
                    TAG,
                    "----------------服务器返回开锁时间--------------   $startTime"
                )

            }
            //设置开锁时间戳
            SpUtils.putNotSp(String.format("%s_ride_unlock_timestamp", it.mac ?: ""), startTime)
            if (!RideLocationUtils.isRide(it.mac)) {
                if (!RideLocationUtils.isStartLocation()) {
                    RideLocationUtils.startRide(context, it.mac)
                } else {
                    RideLocationUtils.addRide(context, it.mac)
                }
            }
            startTimer()
        }
    }

    /**
     * Reads the state of the current device once pages exist. On Android 12 and above it stops
     * without the Bluetooth connect permission; with Bluetooth off it asks to turn it on.
     */
    private fun obtainCurrentDeviceBattery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android 12以上
            if (ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        if (ScanUtils.isEnable()) {
            // Passes the current MAC, or an empty one when no device is selected, to
            // DeviceManager.otherDeviceDisconnection.
            if (currentDevice == null) {
                DeviceManager.otherDeviceDisconnection("")
            } else {
                DeviceManager.otherDeviceDisconnection(currentDevice?.mac)

            }
            if (DeviceManager.isConnect(currentDevice?.mac)) {
                LogUtils.d(TAG, "---------------------------   设备连接成功")
                // When connected the pager is aimed at the "2" page, falling back to 0, and full
                // info is requested; RoadBIke also posts DEVICE_CONNECT_SUCCESS and asks for back
                // settings.
                nowDevicePosition = batteryShifterTypeList.indexOf("2")
                if (nowDevicePosition == -1) {
                    nowDevicePosition = 0
                }
                SpUtils.putSp("tem_total_cnt", "")
                requireView().findViewById<ImageView>(R.id.iv_ble_connect)?.setImageResource(
                    R.drawable.ble_connect
                )
                // Without a session for the MAC the method stops here, so no info is requested.
                val session = DeviceManager.getSession(currentDevice?.mac) ?: return
                this.session = session
                currentDevice?.let {
                    when (DeviceUtil.checkGearsType(it.typeKey)) {
                        TypeVo.GearsType.RoadBIke ->{
                            BusUtils.post(CommonEvent(CommonEvent.DEVICE_CONNECT_SUCCESS,
                                null))
                            commonViewModel.getDeviceAllInfo(requireActivity(), it)
                            bikeViewModel.backSetting(it)
                        }
                        else ->{
                            commonViewModel.getDeviceAllInfo(requireActivity(), it)
                        }
                    }

                }
            } else {
                // Not connected: connects only once after a device switch; otherwise the user has
                // to use the Bluetooth button.
                if (isAutoConnectionDevice) {
                    isAutoConnectionDevice = false
                    connectionDevice()
                }

            }

        } else {
            openBle()
        }
    }

    /**
     * Throttled to one request per 200 ms. The result arrives as a normal resume, where
     * isOpenBleInt decides whether to reload; request code 1000 is not read here.
     */
    private fun openBle() {
        if (!ClickUtils.isFastClick(200, "openBle")) {
            isOpenBleInt = true
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, 1000)
        }
    }

    /**
     * Asks for full info again, whose result updates the gear count and the batteries.
     */
    private fun refreshTotalGear() {
        currentDevice?.let {
            commonViewModel.getDeviceAllInfo(requireActivity(), it)
        }
    }

    /**
     * Builds default pages from the device type when the kit list is empty: RoadBIke gets four
     * pages, RtoMBike three and other types two. The component icons and names in Configuration
     * are cleared first, and all parallel lists are rebuilt together.
     */
    private fun handlerDevice(deviceBean: DeviceBean) {
        Configuration.setCUR_DEVICE_ICON_BACK("") //后拨设备图片
        Configuration.setCUR_DEVICE_ICON_FRONT("") //前拨设备图片
        Configuration.setCUR_DEVICE_ICON_LEFT("") //左拨设备图片
        Configuration.setCUR_DEVICE_ICON_RIGHT("") //右拨设备图片
        Configuration.setCUR_DEVICE_ICON_METER("") //码表设备图片
        Configuration.setCUR_DEVICE_ICON_INSTRUCT("") //下拨器设备图片
        Configuration.setCUR_DEVICE_NAME_BACK("")
        Configuration.setCUR_DEVICE_NAME_FRONT("")
        Configuration.setCUR_DEVICE_NAME_LEFT("")
        Configuration.setCUR_DEVICE_NAME_RIGHT("")
        Configuration.setCUR_DEVICE_NAME_METER("")
        Configuration.setCUR_DEVICE_NAME_INSTRUCT("") //下拨器
        deviceViews.clear()
        batteryTvArray.clear()
        batteryIvArray.clear()
        batteryStateArray.clear()
        batteryShifterTypeList.clear()
        dots.clear()
        deviceShowBeanArr.clear()
        requireView().findViewById<LinearLayout>(R.id.page_dot).removeAllViews()
        // Indicator dots are 15 by 15 pixels with 10 pixel gaps on both sides, as LayoutParams
        // take pixel values.
        val layoutParams = LinearLayout.LayoutParams(15, 15)
        layoutParams.setMargins(10, 0, 10, 0)

        val gearsType = DeviceUtil.checkGearsType(deviceBean.typeKey)
        currentDeviceType = gearsType
        when (currentDeviceType) {
            TypeVo.GearsType.RoadBIke -> {
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_back, "%", "2")) //后变速
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_head, "%", "1")) //前变速
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_right, "v", "4")) //电池显示单位
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_left, "v", "3")) //电池显示单位

            }
            TypeVo.GearsType.RtoMBike -> {
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.logo_center, "%", "2")) //后变速
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_right, "v", "4")) //电池显示单位
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_left, "v", "3")) //电池显示单位

            }
            else -> {
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.logo_center, "%", "2")) //后变速
                deviceShowBeanArr.add(DeviceShowBean(R.drawable.ox_finger_logo_three, "v", "6")) //电池显示单位下拨器
            }
        }

        // Each page appends to the text, icon, state and type lists in the same order, keeping
        // index i consistent across them.
        for (i in 0..(deviceShowBeanArr.size - 1)) {
            val inflate = layoutInflater.inflate(R.layout.show_device_layout, null)
            val showDeviceLayoutImgDevice: ImageView =
                inflate.findViewById<ImageView>(R.id.img_device)
            val tvBattery: TextView = inflate.findViewById<TextView>(R.id.tv_battery)
            val ivBattery: ImageView = inflate.findViewById<ImageView>(R.id.iv_battery)
            val tvBatteryUnit: TextView = inflate.findViewById<TextView>(R.id.tv_battery_unit)
            val state: TextView = inflate.findViewById<TextView>(R.id.show_device_layout_accessories_state)
            batteryTvArray.add(tvBattery)
            batteryIvArray.add(ivBattery)
            batteryStateArray.add(state)
            PublicUtils.setFont(requireContext(), tvBattery, "Agencyb")
            PublicUtils.setFont(requireContext(), tvBatteryUnit, "Agencyb")
            deviceViews.add(inflate)
            val bean = deviceShowBeanArr[i]
            batteryShifterTypeList.add(bean.shifterType)
            showDeviceLayoutImgDevice.setImageResource(bean.icon)
            // Only the first page gets a remote image: the device's own icon if set, otherwise its
            // type's icon.
            if (!TextUtils.isEmpty(deviceBean.icon) && i == 0) {
                Configuration.setCUR_DEVICE_ICON_BACK(deviceBean.icon)
                Glide.with(this).asBitmap().load(
                    Configuration.getCUR_DEVICE_ICON_BACK()
                ).into(showDeviceLayoutImgDevice)
            } else if (deviceBean.typeVo != null && i == 0) {
                deviceBean.typeVo?.icon?.let {
                    Configuration.setCUR_DEVICE_ICON_BACK(it)
                    Glide.with(this).asBitmap().load(
                        Configuration.getCUR_DEVICE_ICON_BACK()
                    ).into(showDeviceLayoutImgDevice)
                }
            }
            tvBatteryUnit.setText(bean.powerUnit)
            val view = ImageView(requireContext())
            dots.add(view)
            requireView().findViewById<LinearLayout>(R.id.page_dot).addView(dots[i], layoutParams)
        }
        // Connection and battery handling runs before the pager is attached; setPagerData then
        // picks the initial page, so the dot update below uses that choice.
        obtainCurrentDeviceBattery()
        requireView().findViewById<TextView>(R.id.tv_equip_name).text = deviceBean.name
        requireView().findViewById<TextView>(R.id.tv_equip_mac).text = deviceBean.mac
        setPagerData(requireView().findViewById<ViewPager>(R.id.have_device_viewpager), deviceViews)
        setDotBackground(nowDevicePosition)

        // Fetches the last ride so a ride already in progress resumes its timer.
        deviceViewModel.getLastRideData(deviceBean.imei ?: "")
    }

    /**
     * Builds pages from the device's kit list in the list's order. Type "5" only records its icon
     * and name in Configuration and gets no page; unknown types are ignored.
     */
    private fun handlerDeviceStatic(deviceBean: DeviceBean) {
        Configuration.setCUR_DEVICE_ICON_BACK("") //后拨设备图片
        Configuration.setCUR_DEVICE_ICON_FRONT("") //前拨设备图片
        Configuration.setCUR_DEVICE_ICON_LEFT("") //左拨设备图片
        Configuration.setCUR_DEVICE_ICON_RIGHT("") //右拨设备图片
        Configuration.setCUR_DEVICE_ICON_METER("") //码表设备图片
        Configuration.setCUR_DEVICE_ICON_INSTRUCT("") //下拨器设备图片
        Configuration.setCUR_DEVICE_NAME_BACK("")
        Configuration.setCUR_DEVICE_NAME_FRONT("")
        Configuration.setCUR_DEVICE_NAME_LEFT("")
        Configuration.setCUR_DEVICE_NAME_RIGHT("")
        Configuration.setCUR_DEVICE_NAME_METER("")
        Configuration.setCUR_DEVICE_NAME_INSTRUCT("") //下拨器
        deviceViews.clear()
        batteryTvArray.clear()
        batteryIvArray.clear()
        batteryStateArray.clear()
        batteryShifterTypeList.clear()
        dots.clear()
        deviceShowBeanArr.clear()
        requireView().findViewById<LinearLayout>(R.id.page_dot).removeAllViews()
        val layoutParams = LinearLayout.LayoutParams(15, 15)
        layoutParams.setMargins(10, 0, 10, 0)

        // Safe to assert here only because the kit observer assigns kitBeanList right before
        // calling this method.
        for (item in deviceBean.kitBeanList!!) {
            var acName = ""
            if (item.name != null) {
                acName = item.name!!
            }
            var icon: String = ""
            if (item.icon != null) {
                icon = item.icon!!
            }
            when(item.shifterType){
                "2" -> {
                    deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_back, "%", item.shifterType!!, acName,icon )) //后变速
                    Configuration.setCUR_DEVICE_ICON_BACK(icon) //后拨设备图片
                    Configuration.setCUR_DEVICE_NAME_BACK(acName)
                }
                "1" -> {
                    deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_head, "%", item.shifterType!!, acName,icon )) //前变速
                    Configuration.setCUR_DEVICE_ICON_FRONT(icon) //前拨设备图片
                    Configuration.setCUR_DEVICE_NAME_FRONT(acName)
                }
                "3" -> {
                    deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_left, "v", item.shifterType!!, acName,icon )) //电池显示单位
                    Configuration.setCUR_DEVICE_ICON_LEFT(icon) //左拨设备图片
                    Configuration.setCUR_DEVICE_NAME_LEFT(acName)
                }
                "4" -> {
                    deviceShowBeanArr.add(DeviceShowBean(R.drawable.eds_ox_right, "v", item.shifterType!!,acName,icon )) //电池显示单位
                    Configuration.setCUR_DEVICE_ICON_RIGHT(icon) //右拨设备图片
                    Configuration.setCUR_DEVICE_NAME_RIGHT(acName)
                }
                "6" -> {
                    deviceShowBeanArr.add(DeviceShowBean(R.drawable.ox_finger_logo_three, "v", item.shifterType!!, acName,icon )) //电池显示单位下拨器
                    Configuration.setCUR_DEVICE_ICON_INSTRUCT(icon) //下拨器设备图片
                    Configuration.setCUR_DEVICE_NAME_INSTRUCT(acName) //下拨器
                }
                "5" -> {
                    Configuration.setCUR_DEVICE_ICON_METER(icon) //码表设备图片
                    Configuration.setCUR_DEVICE_NAME_METER(acName)
                }
            }
        }

        for (i in 0..(deviceShowBeanArr.size - 1)) {
            val inflate = layoutInflater.inflate(R.layout.show_device_layout, null)
            val showDeviceLayoutImgDevice =
                inflate.findViewById<ImageView>(R.id.img_device)
            val tvBattery = inflate.findViewById<TextView>(R.id.tv_battery)
            val ivBattery = inflate.findViewById<ImageView>(R.id.iv_battery)
            val tvBatteryUnit = inflate.findViewById<TextView>(R.id.tv_battery_unit)
            val state = inflate.findViewById<TextView>(R.id.show_device_layout_accessories_state)
            batteryTvArray.add(tvBattery)
            batteryIvArray.add(ivBattery)
            batteryStateArray.add(state)
            PublicUtils.setFont(requireContext(), tvBattery, "Agencyb")
            PublicUtils.setFont(requireContext(), tvBatteryUnit, "Agencyb")
            deviceViews.add(inflate)
            val bean = deviceShowBeanArr[i]
            batteryShifterTypeList.add(bean.shifterType)
            showDeviceLayoutImgDevice.setImageResource(bean.icon)

            // A kit icon URL, when present, replaces the default drawable.
            if (!TextUtils.isEmpty(bean.url)) {
                Glide.with(this).asBitmap().load(bean.url).into(showDeviceLayoutImgDevice)
            }
            tvBatteryUnit.text = bean.powerUnit
            val view = ImageView(context)
            dots.add(view)
            requireView().findViewById<LinearLayout>(R.id.page_dot).addView(dots[i], layoutParams)
        }
        obtainCurrentDeviceBattery()
        requireView().findViewById<TextView>(R.id.tv_equip_name).text = deviceBean.name
        requireView().findViewById<TextView>(R.id.tv_equip_mac).text = deviceBean.mac
        setPagerData(requireView().findViewById<ViewPager>(R.id.have_device_viewpager), deviceViews)
        setDotBackground(nowDevicePosition)

        deviceViewModel.getLastRideData(deviceBean.imei ?: "")
    }

    /**
     * Attaches a new adapter and clears old page listeners so rebuilds do not stack them.
     * Selecting a page moves the dot, updates nowDevicePosition and chooses the MAC text: the
     * stored component MAC for "1", "3" and "4" if it exists and the main device is connected,
     * otherwise the main device's MAC.
     */
    private fun setPagerData(viewPager: ViewPager, views: ArrayList<View>) {
        viewPager.adapter = PageAdapter(views)
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                setDotBackground(position)
                nowDevicePosition = position
                val currentShifType = batteryShifterTypeList[position]
                when (currentShifType) {
                    "1" -> { //前拨
                        val mac = SpUtils.getStringSp(SpUtils.SP_MAC_Q())
                        if (!TextUtils.isEmpty(mac) && DeviceManager.isConnect(currentDevice?.mac)) {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text = mac

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                currentDevice!!.mac
                        }

                    }
                    "3" -> { //左拨
                        val mac = SpUtils.getStringSp(SpUtils.SP_MAC_L())
                        if (!TextUtils.isEmpty(mac) && DeviceManager.isConnect(currentDevice?.mac)) {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text = mac

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                currentDevice!!.mac
                        }

                    }
                    "4" -> { //右拨
                        val mac = SpUtils.getStringSp(SpUtils.SP_MAC_R())
                        if (!TextUtils.isEmpty(mac) && DeviceManager.isConnect(currentDevice?.mac)) {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text = mac

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                currentDevice!!.mac
                        }

                    }

                    "6" -> { //下拨器
                        // The "6" page uses the stored right MAC only for OXTwoBike; for other
                        // types the MAC text is left as it was.
                        currentDevice?.let {
                            currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                            when (currentDeviceType) {
                                TypeVo.GearsType.OXTwoBike -> {
                                    val mac = SpUtils.getStringSp(SpUtils.SP_MAC_R())
                                    if (!TextUtils.isEmpty(mac) && DeviceManager.isConnect(currentDevice?.mac)) {
                                        requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                            mac

                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                                            currentDevice!!.mac
                                    }

                                }
                                else -> {
                                }
                            }
                        }

                    }

                    "2", "5" -> { //后拨 码表
                        requireView().findViewById<TextView>(R.id.tv_equip_mac).text =
                            currentDevice!!.mac
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The first page shown is the "2" page, or page 0 if there is none.
        nowDevicePosition = batteryShifterTypeList.indexOf("2")
        if (nowDevicePosition == -1) {
            nowDevicePosition = 0
        }
        requireView().findViewById<ViewPager>(R.id.have_device_viewpager)
            .setCurrentItem(nowDevicePosition, true)
    }

    /**
     * Fills the dot at position and hollows the others; a position outside the range leaves all
     * dots hollow.
     */
    private fun setDotBackground(position: Int) {
        for (i in 0..(dots.size - 1)) {
            if (i == position) {
                dots[i].background = ContextCompat.getDrawable(requireContext(), R.drawable.solid_bg)
            } else {
                dots[i].background = ContextCompat.getDrawable(requireContext(), R.drawable.hollow_bg)
            }
        }

    }

    /**
     * Sticky subscriber, so events posted before registration are still delivered. It routes gear
     * requests, device notifications, shifting, ride start and end, and MQTT messages for the
     * current device.
     */
    @Subscribe(sticky = true)
    fun refresh(event: CommonEvent) {
        when (event.type) {
            CommonEvent.GET_CURRENT_GEAR -> {
                LogUtils.d("CommonViewModel", "MainFragment设备连接之后")
                currentDevice?.let {
                    commonViewModel.getCurrentGear(requireActivity(), it)
                }
            }
            CommonEvent.GET_CURRENT_HEAD_GEAR -> { //请求档位
                currentDevice?.let {
                    commonViewModel.getCurrentFontGear(requireActivity(), it)
                }
            }
            CommonEvent.GET_TOTAL_GEAR -> {
                refreshTotalGear()
            }
            CommonEvent.DEVICE_NOTIFY_INFO -> {
                try {
                    // Passes true so sleeping components trigger a full info refetch; a payload of
                    // another type is caught and printed.
                    updateDeviceView(event.`object` as GearAllInfoBean, true)
                }catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            CommonEvent.ACCESSORIES_MATCHED_SUCCESSFULLY -> {
                // Cleared so the next full info result runs the MAC chain again.
                isGetMac = false
            }

            CommonEvent.SET_REARSHIFTING -> {
                if (event.`object` != null) {
                    currentDevice?.let {
                        // The payload must be a numeric string, as toInt() throws otherwise.
                        bikeViewModel.rearShifting(it, event.`object`.toString().toInt())
                    }
                }
            }

            // A ride is requested only if the current MAC is not already riding; without a current
            // device the pending request dialog is closed.
            CommonEvent.START_RIDE -> {
                if (event.`object` != null) {
                    val bean = event.`object` as StartRideBean
                    currentDevice?.let {
                        if (!RideLocationUtils.isRide(it.mac)) {
                            deviceViewModel.startRide(
                                it.imei,
                                bean.startLat,
                                bean.startLng,
                                currentRideDistance,
                                calories
                            )
                        }
                    } ?: kotlin.run {
                        RequestDialog.dismiss(requireActivity())
                    }
                }

            }
            // Ends an active ride: status "7", event 59 is posted, the ride is uploaded and its
            // distance is added to the stored total, rounded to two decimals. Example: "12.50"
            // plus "3.25" stores "15.75"; an empty total stores just the ride distance; a null
            // total stores nothing.
            CommonEvent.END_RIDE -> {
                currentDevice?.let {
                    if (RideLocationUtils.isRide(it.mac)) {
                        currentRideStatus = "7"
                        BusUtils.post(
                            CommonEvent(
                                59,
                                null
                            )
                        )
                        deviceViewModel.uploadRideData(
                            requireContext(),
                            it.imei,
                            it.mac,
                            currentRideDistance,
                            "",
                            averageSpeed,
                            totalMileage,
                            calories
                        )

                        LogUtils.i(
                            TAG,
                            "--------------  走了车辆结束骑行,单次里程："+currentRideDistance + ", 平均速度：" + averageSpeed
                        )

                        //添加总里程
                        val stringNotSp = SpUtils.getStringNotSp(SpUtils.SP_TOTAL_DISTANCE())
                        stringNotSp?.let {
                            if (!TextUtils.isEmpty(stringNotSp)) {
                                SpUtils.putNotSp(
                                    SpUtils.SP_TOTAL_DISTANCE(),
                                    PublicUtils.doubleRetainTwo(stringNotSp.toDouble() + if (!TextUtils.isEmpty(currentRideDistance)) currentRideDistance.toDouble() else 0.0)
                                )
                            } else {
                                SpUtils.putNotSp(
                                    SpUtils.SP_TOTAL_DISTANCE(),
                                    PublicUtils.doubleRetainTwo(if (!TextUtils.isEmpty(currentRideDistance)) currentRideDistance.toDouble() else 0.0)
                                )
                            }
                        }
                    }
                }

            }

            CommonEvent.MQTT_MESSAGE -> {
                event.`object`?.let {
                    val mqttBean = it as MQTTBean
                    when (mqttBean.type) {
                        "otherLogin" -> {
                            // Another login forwards the title and content as push event type 9,
                            // only when both are non-empty.
                            if (!TextUtils.isEmpty(mqttBean.title) && !TextUtils.isEmpty(mqttBean.content)) {
                                BusUtils.post(
                                    CommonEvent(
                                        9, PushBean(
                                            "1",
                                            mqttBean.title,
                                            mqttBean.content, ""
                                        )
                                    )
                                )
                            }
                        }
                        "unbound" -> {
                            // Unbound: the first device with this MAC that is not in show mode
                            // triggers a notification and a prompt whose buttons both reload the
                            // list.
                            val mac = mqttBean.mac
                            for (bean in deviceList) {
                                if (bean.mac == mac) {
                                    if (!bean.isShowMode) {  //show Mode设备 不处理
                                        PublicUtils.sendNotification(
                                            requireActivity(),
                                            getString(R.string.public_module_hint), String.format(
                                                getString(R.string.front_page_have_del_device),
                                                bean.id
                                            ), R.drawable.app_icon2
                                        )
                                        PromptDialog(requireActivity()).apply {
                                            setTitle(getString(R.string.public_module_hint))
                                            setContent(
                                                String.format(
                                                    getString(R.string.front_page_have_del_device),
                                                    bean.id
                                                )
                                            )
                                            isShowCancel(false)
                                            setGravityType(Gravity.CENTER)
                                            setOnConfirmListener(object :
                                                PromptDialog.OnConfirmListener {
                                                override fun onConfirm() {
                                                    initData()
                                                }

                                                override fun onCancel() {
                                                    initData()
                                                }
                                            })
                                            show()
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Non-sticky connection events. A disconnect clears the MAC chain flag, the icon and the
     * battery values; a connect stores the session, reloads the list and clears the stored full
     * info.
     */
    @Subscribe
    fun deviceRefresh(event: DeviceEvent) {
        when (event.status) {
            DeviceEvent.STATUS_DISCONNECTED -> {
                isGetMac = false
                setBleDisConnectionState()
                // Battery views are reset through runOnUiThread, so the reset lands on the UI
                // thread whichever thread posted the event.
                requireActivity().runOnUiThread {
                    setZeroData()
                }

            }
            DeviceEvent.STATUS_CONNECTED -> { //连接成功
                requireView().findViewById<ImageView>(R.id.iv_ble_connect)
                    ?.setImageResource(R.drawable.ble_connect)
                session = DeviceManager.getSession(currentDevice?.mac)
                Kit.showToast(getString(R.string.front_page_bluetooth_connection_bluetooth_connected))
                deviceViewModel.getNewDeviceList2()
                activity?.let { ConnectRequestDialog.dismiss(it) }
                SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), "")
            }
        }
    }

    /**
     * Shows "-" for every battery, clears the state labels and sets the empty battery image on
     * every page.
     */
    private fun setZeroData() {
        if (batteryTvArray.isNotEmpty()) {
            for (tv in batteryTvArray) {
                tv.text = "-"
            }
        }
        if (batteryStateArray.isNotEmpty()) {
            for (tv in batteryStateArray) {
                tv.text = ""
            }
        }
        //设备断开连接,把battery图片改了
        if (batteryIvArray.isNotEmpty()) {
            for(item in batteryIvArray){
                item.setImageResource(R.drawable.img_battery_0)
            }
        }
    }

    /**
     * Clears the stored record id and sets the unlock time to 0, the same value riding stores when
     * the server gives no start time.
     */
    private fun endRide(device: DeviceBean) {
        SpUtils.putNotSp((device.imei ?: "") + "recordId", "")

        SpUtils.putNotSp(
            String.format("%s_ride_unlock_timestamp", device.mac ?: ""),
            0L
        )
        LogUtils.i(
            TAG,
            "----------------清除了开锁时间--------------  " + SpUtils.getLongNotSp(
                String.format(
                    "%s_ride_unlock_timestamp",
                    device.mac ?: ""
                )
            ) + " "
        )

    }

    /**
     * Ride minutes are whole minutes since the stored unlock time. Example: 754000 ms gives 12
     * minutes.
     */
    private fun showRideEndDialog(device: DeviceBean) {
        val currentTime = System.currentTimeMillis()
        val timestamp =
            SpUtils.getLongNotSp(String.format("%s_ride_unlock_timestamp", device.mac))
        val time = (currentTime - timestamp) / 1000 / 60
        RideEndDialog(requireContext()).apply {
            setDevice(device)
            setDistance(currentRideDistance, time.toInt(), averageSpeed)
            setOnConfirmListener(object : RideEndDialog.OnConfirmListener {
                override fun onConfirm() {
                    share()
                    this@apply.dismiss()
                }
            })
            show()
        }
    }

    /**
     * Expects the host activity to be MainActivity. On tab index 1 the map makes the screenshot;
     * otherwise the screen is saved to the gallery and shared, with an empty path if saving
     * returns null.
     */
    private fun share() {
        if ((activity as MainActivity).currentIndex == 1) {
            //如果现在是第二页则是分享骑行记录
            BusUtils.post(CommonEvent(CommonEvent.MAP_SCREENSHOT, null))
        } else {
            val screenImgPath =
                PublicUtils.saveImageToGallery(requireContext(), PublicUtils.screenshot(requireActivity())) ?: ""
            ShareUtils.shareImage(requireContext(), screenImgPath, getString(R.string.public_module_sharing))
        }
    }

    /**
     * Starts location tracking for the MAC unless it is already riding, then always restarts the
     * timer.
     */
    private fun startRide(context: Context, device: DeviceBean) {
        if (!RideLocationUtils.isRide(device.mac)) {
            if (!RideLocationUtils.isStartLocation()) {
                RideLocationUtils.startRide(context, device.mac)
            } else {
                RideLocationUtils.addRide(context, device.mac)
            }
            LogUtils.i(TAG, "--------------  走了车辆启动骑行")
        }
        startTimer()

    }

    /**
     * Reuses one start dialog and re-initializes it only when it is not already showing.
     */
    private fun showGoDialog() {
        rideStartSettingStatus = 0
        if (rideStartDialog == null) {
            rideStartDialog = RideStartDialog(context)
            rideStartDialog?.show()
        } else {
            rideStartDialog?.let { dialog ->
                if (!dialog.isShowing) {
                    rideStartDialog?.init()
                    rideStartDialog?.show()
                }
            }
        }
    }

    /**
     * Restarts the ride clock. Elapsed seconds come from the ride data's start time and are
     * clamped at 0. Example: a start 90 s ago gives "00:01:30" on the first tick. It expects ride
     * data to exist whenever isRide reports true.
     */
    private fun startTimer() {
        clearHandler()
        if (RideLocationUtils.isRide(currentDevice?.mac ?: "")) {
            val currentTimeMillis = System.currentTimeMillis()
            val data = RideLocationUtils.getData(currentDevice?.mac ?: "")
            useTimestamp = (currentTimeMillis - data?.startTime!!) / 1000
            if (useTimestamp < 0) {
                useTimestamp = 0
            }
            handler.sendEmptyMessage(START_RIDE)
        } else {
            handler.sendEmptyMessage(STOP_RIDE)
        }
    }

    private fun clearHandler() {
        handler.removeMessages(START_RIDE)
        handler.removeMessages(STOP_RIDE)
    }

    /**
     * Derives ride values from the tracker. Distance in meters is shown in km with two decimals,
     * and average speed is km divided by hours. Example: 5000 m over 1800 s gives 5.00 / 0.5 =
     * 10.00. The result goes out as sticky event type 12, and any exception is only printed.
     */
    private fun broadcastRideData() {
        try {
            val data = RideLocationUtils.getData(currentDevice?.mac ?: "")
            currentRideDistance = PublicUtils.doubleRetainTwo((data?.totalDistance ?: 0.0) / 1000) ?: "0"
            val data1 = RideLocationUtils.getData(currentDevice?.mac ?: "")
            currentRideSpeed = PublicUtils.doubleRetainTwo(data1?.speed ?: 0.0) ?: "0"
            if (currentRideDistance.toDouble() > 0 && useTimestamp > 0) {
                //计算平均速度
                val time = PublicUtils.divide(useTimestamp.toDouble(), 3600.0)
                LogUtils.i("6843546543215", "-------------------  时间 ： $time     $useTimestamp")
                if (time > 0) {
                    averageSpeed = PublicUtils.doubleRetainTwo(
                        PublicUtils.divide(
                            currentRideDistance.toDouble(),
                            time
                        )
                    ) ?: "0.0"
                }

            }
            BusUtils.postSticky(
                CommonEvent(
                    12, DeviceRideData(
                        currentRideTime,
                        currentRidePower,
                        currentRideSpeed,
                        currentRideDistance,
                        totalMileage,
                        averageSpeed,
                        currentRideStatus,
                        currentDevice
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将秒数转换为时:分:秒
     */
    private fun getRideTime(second: Long): String {
        // Example: 3725 s gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours have no limit, so
        // 360000 s shows "100:00:00".
        val hours = second / 3600
        val minutes = second % 3600 / 60
        val secs = second % 3600 % 60

        return java.lang.String.format(
            "%s:%s:%s",
            setTimeFormat(hours),
            setTimeFormat(minutes),
            setTimeFormat(secs)
        )
    }

    /**
     * Pads values below 10 with a leading zero, so 7 gives "07" and 42 gives "42".
     */
    private fun setTimeFormat(time: Long): String? {
        var timeStr: String? = null
        timeStr = if (time < 10) {
            "0$time"
        } else {
            "" + time
        }
        return timeStr
    }

    /**
     * After the Bluetooth enable request, reloads only if Bluetooth is now on; every other resume
     * reloads.
     */
    override fun onResume() {
        super.onResume()
        if (isOpenBleInt) {
            isOpenBleInt = false
            if (ScanUtils.isEnable()) {
                initData()
            }
        } else {
            initData()
        }


    }


    /**
     * Stops bus delivery and the ride clock, then disconnects every device through DeviceManager
     * when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
        clearHandler()
        DeviceManager.AllDeviceDisconnection()
    }

    /**
     * Message codes for the ride and connection handler.
     */
    companion object {
        private const val TAG = "MainFragment"
        private const val START_RIDE = 0
        private const val STOP_RIDE = 1
        private const val IS_CONNECTED = 2
    }
}
