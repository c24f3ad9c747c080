/*
 * Scans for nearby devices once location permission is granted, then shows bindable devices in a
 * list inside the header and unknown devices in the main list below it. Tapping a bindable device
 * binds it through the view model, unless its MAC is already in deviceList, which arrives as a
 * sticky bus event. The LiveData observers in initSubscribe handle scan, bind and share-mode
 * results. currentDevice is set when an item is tapped and read later when the bind result
 * arrives, so it ties the tap to its result. initView must run before initListener and the
 * observers, because it assigns the lateinit views and adapters they use.
 */
package com.obmerix.commonui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.dialog.BindSuccessSelectModeDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.ScanBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.OpenLocationUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.GuideWebActivity
import com.obmerix.commonutils.view.MyRecyclerView
import org.greenrobot.eventbus.Subscribe

class NearbyDeviceActivity : BaseActivity() {

    /**
     * Created lazily on first use. The same instance runs the scan, bind and share-mode calls, and
     * its LiveData are observed in initSubscribe.
     */
    private val deviceViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this))[DeviceViewModel::class.java] }
    /**
     * Adapter for the outer list, which holds unknown devices. Its header carries the bindable
     * list.
     */
    private lateinit var adapter: DeviceListAdapter
    private lateinit var headList: MyRecyclerView
    private lateinit var nearbyTv: TextView
    private lateinit var nearbyTwoTv: TextView
    private lateinit var nearbyPromptTv: TextView
    /**
     * Adapter for the bindable devices shown inside the header layout.
     */
    private lateinit var headAdapter: DeviceListAdapter
    /**
     * Busy indicator for a running scan. Its isShowing flag also keeps searchDevice from starting
     * a second scan.
     */
    private var requestDialog: RequestDialog? = null
    /**
     * Set when a bindable item is tapped. The bind observer and onBindSuccess read it later, so it
     * must still refer to the tapped device when the bind result arrives.
     */
    private var currentDevice: DeviceBean? = null
    /**
     * Stays null until the sticky event reaches refresh. Until then, every tap binds without
     * checking whether the device is already bound.
     */
    private var deviceList: ArrayList<DeviceBean>? = null

    override fun setLayoutViewId(): Int {
        return R.layout.activity_nearby_device
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.front_page_add_device_lf_near_device)
        findViewById<RecyclerView>(R.id.search_device_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter must exist before initNearbyDeviceHeadView runs, because that method adds
        // the header to it.
        adapter = DeviceListAdapter()
        findViewById<RecyclerView>(R.id.search_device_list).adapter = adapter
        // add head layout
        initNearbyDeviceHeadView()
        requestDialog = RequestDialog(this, 0)
        SpUtils.getStringNotSp("is_connect_guide")
        GuideWebActivity.start(
            this,
            EnumGuideWebKey.Binding_instructions.name,
            getString(R.string.front_page_help_center_lf_helper_sm)
        )
    }

    private fun initNearbyDeviceHeadView() {
        val headLayout = layoutInflater.inflate(R.layout.nearby_device_head_layout, null)
        nearbyTv = headLayout.findViewById(R.id.nearby_device_tv1)
        nearbyTwoTv = headLayout.findViewById(R.id.nearby_device_tv2)
        nearbyPromptTv = headLayout.findViewById(R.id.nearby_device_prompt_tv)
        headList = headLayout.findViewById(R.id.nearby_device_head_list)
        headList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Turned off so the inner list does not scroll on its own inside the outer list's header.
        headList.isNestedScrollingEnabled = false
        headAdapter = DeviceListAdapter()
        headList.adapter = headAdapter
        adapter.addHeaderView(headLayout)
    }

    override fun initData() {
        searchDevice()
    }

    private fun searchDevice() {
        // Asks for both location permissions. If they are granted but a scan dialog is already
        // showing, or location services are off, nothing happens.
        PermissionX.init(this)
            .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .request { isAccepted, _, _ ->
                if (isAccepted) {
                    if (requestDialog?.isShowing != true && OpenLocationUtils.isOpenLocation(this)) {
                        requestDialog?.show()
                        nearbyTv.visibility = View.GONE
                        nearbyPromptTv.visibility = View.GONE
                        nearbyTwoTv.visibility = View.GONE
                        // Both lists and their labels are cleared before the scan starts, so
                        // results from an earlier scan never mix with new ones.
                        headAdapter.data.clear()
                        headAdapter.notifyDataSetChanged()
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                        deviceViewModel.getNearbyDeviceList(this, macList = ArrayList())
                    }
                } else {
                    // Denial only opens an explanatory prompt. The scan is not retried until the
                    // user presses the start button.
                    showPer(getString(R.string.public_module_location_information))
                }
            }
    }

    /**
     * @Description  显示没有定位权限的提示
     */
    private fun showPer(str: String) {
        PromptDialog(this).apply {
            setTitle(getString(com.obmerix.map.R.string.public_module_hint))
            setContent(String.format(getString(com.obmerix.map.R.string.public_module_denied_permissions_des), str))
            isShowCancel(true)
            // Both callbacks are empty, so the prompt only informs the user and takes no action.
            setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                }

                override fun onCancel() {
                }
            })
            show()
        }
    }

    override fun initListener() {
        // Binding takes three paths: deviceList is null, empty, or non-empty without this MAC. All
        // three pass the same arguments: address and name, or "" when the scanned device is null.
        // For example, with deviceList [A, B] and a tap on B, only the already-bound toast appears
        // and no bind request is sent.
        headAdapter.setOnItemClickListener { adapter, view, position ->
            val scanBean = adapter.getItem(position) as ScanBean
            currentDevice = scanBean.deviceBean
            deviceList?.let {
                if (it.isNotEmpty()) {
                    it.any { device -> device.mac == currentDevice!!.mac }.also { b ->
                        if (b) {
                            Kit.showSuccessToast(getString(R.string.front_page_add_device_lf_bind_havebindyou))
                        } else {
                            deviceViewModel.bindDevice(
                                scanBean.device?.address ?: "",
                                "",
                                "",
                                scanBean.device?.name ?: ""
                            )
                        }
                    }
                } else {
                    deviceViewModel.bindDevice(
                        scanBean.device?.address ?: "",
                        "",
                        "",
                        scanBean.device?.name ?: ""
                    )
                }
            } ?: kotlin.run {
                deviceViewModel.bindDevice(
                    scanBean.device?.address ?: "",
                    "",
                    "",
                    scanBean.device?.name ?: ""
                )
            }
        }
        // Unknown devices cannot be bound, so tapping one only shows the unsupported-device toast.
        adapter.setOnItemClickListener { adapter, view, position ->
            Kit.showErrorToast(R.string.front_page_add_device_lf_device_no_suport)
        }
        findViewById<Button>(R.id.btn_stop_scan).setOnClickListener {
            // Closing the dialog also clears the isShowing guard, so the start button can trigger
            // a new scan.
            requestDialog?.dismiss()
            deviceViewModel.stopScanBle()
        }
        findViewById<Button>(R.id.btn_start_scan).setOnClickListener {
            searchDevice()
        }
    }

    override fun initSubscribe() {
        // Scan result observer. An error sets error and leaves success null, a result sets
        // success; both branches are checked independently.
        deviceViewModel.getNearbyDeviceList.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
                // A permission-denied error from the scan gets the same prompt as a denied runtime
                // request. Any other error is shown as a toast.
                if (it == R.string.log_in_hint_denied_permission) {
                    requestDialog?.dismiss()
                    PromptDialog(this).apply {
                        setTitle(getString(R.string.public_module_hint))
                        setContent(
                            String.format(
                                getString(R.string.public_module_denied_permissions_des),
                                getString(R.string.public_module_location_information)
                            )
                        )
                        isShowCancel(true)
                        setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                            override fun onConfirm() {
                            }

                            override fun onCancel() {
                            }
                        })
                        show()
                    }
                } else {
                    Kit.showErrorToast(it)
                    requestDialog?.dismiss()
                }
            }
            result.success?.let { bean ->
                requestDialog?.dismiss()
                // Each label's visibility follows whether its list has entries. headList is hidden
                // together with its labels.
                if (bean.bindableList.isNotEmpty()) {
                    nearbyTv.visibility = View.VISIBLE
                    nearbyPromptTv.visibility = View.VISIBLE
                    headList.visibility = View.VISIBLE
                } else {
                    nearbyTv.visibility = View.GONE
                    nearbyPromptTv.visibility = View.GONE
                    headList.visibility = View.GONE
                }
                if (bean.unknownList.isNotEmpty()) {
                    nearbyTwoTv.visibility = View.VISIBLE
                } else {
                    nearbyTwoTv.visibility = View.GONE
                }
                // Both lists are sorted by descending rssi, strongest signal first, so -40 comes
                // before -70.
                headAdapter.setList(bean.bindableList.sortedWith { o1, o2 ->
                    o2.rssi.compareTo(o1.rssi)
                })
                adapter.setList(bean.unknownList.sortedWith { o1, o2 ->
                    o2.rssi.compareTo(o1.rssi)
                })
            }
        })
        // Bind result observer. It relies on currentDevice still pointing at the tapped device.
        deviceViewModel.bindDeviceResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
                // On failure, type 2 makes onBindSuccess do nothing when the dialog is confirmed
                // or closed.
                showBindSuccessDialog(
                    img = R.drawable.circle_no,
                    contentTv = getString(R.string.front_page_add_device_lf_bind_fail),
                    btnTv = getString(R.string.front_page_add_device_lf_bind_checkwps),
                    lockId = "",
                    type = 2
                )
                Kit.showErrorToast(it)
            }
            result.success?.let { bindResult ->
                currentDevice?.nameAlias = bindResult.deviceName
                // Stores the bound device's MAC and its JSON, with the alias returned by the
                // server, so other screens can read the current device. If currentDevice is null,
                // the stored MAC is "".
                SpUtils.putNotSp(
                    "current_device_mac",
                    currentDevice?.mac ?: ""
                )
                SpUtils.putNotSp(
                    "current_device",
                    Gson().toJson(currentDevice, DeviceBean::class.java)
                )
                // Tells subscribers to reload their device data after a successful bind.
                BusUtils.post(CommonEvent(CommonEvent.REFRESH_DEVICE, null))
                // Type 1 when the binding user ID equals the stored uid, otherwise 3. Both types
                // lead to the naming screen.
                val isSystemDevice = bindResult.userId == SpUtils.getStringSp("sp_uid")
                val type = if (isSystemDevice) 1 else 3
                showBindSuccessDialog(
                    img = R.drawable.circle_yes,
                    contentTv = getString(R.string.front_page_add_device_lf_bind_success),
                    btnTv = getString(R.string.front_page_add_device_lf_bind_namedevice),
                    lockId = bindResult.lockId,
                    type = type
                )
            }
        })
        // Reports the outcome of a share-mode change chosen in the bind dialog.
        deviceViewModel.setShareModeResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let {
                Kit.showSuccessToast(getString(R.string.personal_center_set_up_set_info_success))
            }
        })
    }

    /**
     * Shows the bind outcome dialog. Confirm and close both route to onBindSuccess with the same
     * type. Choosing a mode sends the lock ID and the mode number as a string, and is skipped only
     * when lockId is null.
     */
    private fun showBindSuccessDialog(img: Int, contentTv: String, btnTv: String, lockId: String?, type: Int) {
        BindSuccessSelectModeDialog(this).apply {
            setImg(img)
            setContextTv(contentTv)
            setBtnTv(btnTv)
            setShowSuccess(type)
            setOnConfirmListener(object : BindSuccessSelectModeDialog.OnConfirmListener {
                override fun onConfirm() {
                    onBindSuccess(type)
                }

                override fun onClose() {
                    onBindSuccess(type)
                }

                override fun onSelectMode(mode: Int) {
                    lockId?.let {
                        deviceViewModel.setShareMode(it, mode.toString())
                    }
                }

            })
            show()
        }
    }

    /**
     * Types 1 and 3, the success cases, open the naming screen for currentDevice. Type 2, failure,
     * and any other value do nothing.
     */
    private fun onBindSuccess(type: Int) {
        when (type) {
            1, 3 -> {
                NameDeviceActivity.start(this, currentDevice, "", "", "")
            }
            else -> {
            }
        }
    }

    /**
     * Closes the screen only for FINISH_ACTIVITY. Other CommonEvent types are ignored here.
     */
    @Subscribe
    public fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

    /**
     * Sticky, so a device list posted before this screen subscribed is still delivered. Each
     * delivery replaces the previous list.
     */
    @Subscribe(sticky = true)
    public fun refresh(event: ArrayList<DeviceBean>) {
        try {
            deviceList = event
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "NearbyDeviceActivity"
        /**
         * Starts the screen with no extras. All its state comes from the scan and the sticky
         * event.
         */
        fun start(context: Context) {
            val intent = Intent(context, NearbyDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
