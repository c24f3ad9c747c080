/*
 * Connects screens to DeviceRepository for device features. Most public methods start one
 * repository call whose anonymous listener posts a MyResult into a matching private
 * MutableLiveData; the public val next to it exposes that same object. Success posts
 * MyResult(result). Failure posts MyResult(null, id), where id comes from the repository or is a
 * string resource chosen here. Some methods take an optional listener, which replaces the default
 * one so the LiveData is not posted. The nearby-device flow runs a permission request, then a BLE
 * scan, then a server lookup; callback keeps the scan so stopScanBle can end it.
 */
package com.obmerix.commonui.home.viewmodel

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonui.data.DeviceRepository
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.MyStringResult
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.bean.BindResult
import com.obmerix.commonutils.network.bean.BrandBean
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceFirmwareVersionBean
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.network.bean.GearMaxBean
import com.obmerix.commonutils.network.bean.KitBean
import com.obmerix.commonutils.network.bean.LastRideDataBean
import com.obmerix.commonutils.network.bean.MainPageBean
import com.obmerix.commonutils.network.bean.NearbyDeviceBean
import com.obmerix.commonutils.network.bean.ScanBean
import com.obmerix.commonutils.network.bean.TotalDeviceBean
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.utils.scan.PeriodScanCallback
import com.obmerix.commonutils.utils.scan.ScanCallback
import com.obmerix.commonutils.utils.scan.ScanUtils
import com.obmerix.map.utils.RideLocationUtils
import com.obmerix.map.utils.StartAndEndAddressListener
import java.util.Locale

/**
 * Results are assigned with .value, which LiveData only allows on the main thread, so every
 * repository and scanner callback used here must arrive on that thread.
 */
open class DeviceViewModel(
    private val repository: DeviceRepository,
) : ViewModel() {
    companion object {
        /**
         * Log tag for the debug and info lines written by bindDevice, setShareMode and
         * uploadRideData.
         */
        private const val TAG = "DeviceViewModel"
    }

    /**
     * Holds the nearby-scan outcome: a NearbyDeviceBean split into bindable and unknown devices,
     * or null with a string resource id when permission is denied, Bluetooth is off or nothing is
     * found. When the server lookup fails it holds null with the repository's id.
     */
    private val _getNearbyDeviceList = MutableLiveData<MyResult<NearbyDeviceBean>>()
    val getNearbyDeviceList = _getNearbyDeviceList

    private val _getInfoResult = MutableLiveData<MyResult<DeviceBean>>()
    val getInfoResult = _getInfoResult

    private val _bindDeviceResult = MutableLiveData<MyResult<BindResult>>()
    val bindDeviceResult = _bindDeviceResult

    private val _setShareModeResult = MutableLiveData<MyResult<Int>>()
    val setShareModeResult = _setShareModeResult

    private val _modifyDeviceInfoResult = MutableLiveData<MyResult<Int>>()
    val modifyDeviceInfoResult = _modifyDeviceInfoResult

    /**
     * Filled by getNewDeviceList2 with owned and shared devices flattened by handlerDevice into
     * one list.
     */
    private val _getNewDeviceListResult = MutableLiveData<MyResult<ArrayList<DeviceBean>>>()
    val getNewDeviceListResult = _getNewDeviceListResult

    /**
     * Posted only when getNewestFirmware(addressOrVersion, productType) is called without a
     * listener.
     */
    private val _getNewestFirmwareResult =
        MutableLiveData<MyResult<ArrayList<DeviceFirmwareVersionBean>>>()
    val getNewestFirmwareResult = _getNewestFirmwareResult

    /**
     * Posted only when the no-argument getNewestFirmware overload is called without a listener.
     */
    private val _getNewestFirmware2Result = MutableLiveData<MyResult<DeviceFirmwareVersionBean>>()
    val getNewestFirmware2Result = _getNewestFirmware2Result

    private val _deleteDeviceResult = MutableLiveData<MyResult<Int>>()
    val deleteDeviceResult = _deleteDeviceResult

    private val _dictFindByTypeResult = MutableLiveData<MyResult<ArrayList<BrandBean>>>()
    val dictFindByTypeResult = _dictFindByTypeResult

    /**
     * listGearByProductId posts here for every gearMode other than 1.
     */
    private val _listGearByProductIdResult = MutableLiveData<MyResult<ArrayList<GearMaxBean>>>()
    val listGearByProductIdResult = _listGearByProductIdResult

    /**
     * Receives listGearByProductId results, both success and error, when gearMode is 1.
     */
    private val _listHeadGearByProductIdResult = MutableLiveData<MyResult<ArrayList<GearMaxBean>>>()
    val listHeadGearByProductIdResult = _listHeadGearByProductIdResult

    private val _getProductAnimationResult = MutableLiveData<MyResult<MainPageBean>>()
    val getProductAnimationResult = _getProductAnimationResult

    private val _setEquipmentBrandResult = MutableLiveData<MyResult<Int>>()
    val setEquipmentBrandResult = _setEquipmentBrandResult

    private val _startRideResult = MutableLiveData<MyResult<String>>()
    val startRideResult = _startRideResult

    private val _getLastRideDataResult = MutableLiveData<MyResult<LastRideDataBean>>()
    val getLastRideDataResult = _getLastRideDataResult

    private val _uploadRideInfoResult = MutableLiveData<MyResult<Int>>()
    val uploadRideInfoResult = _uploadRideInfoResult

    private val _getFaultListResult = MutableLiveData<MyResult<ArrayList<ErrorCodeBean>>>()
    val getFaultListResult = _getFaultListResult

    private val _uploadWarnInfoResult = MutableLiveData<MyResult<ErrorCodeBean>>()
    val uploadWarnInfoResult = _uploadWarnInfoResult

    private val _getFaultDetailResult = MutableLiveData<MyResult<ErrorCodeBean>>()
    val getFaultDetailResult = _getFaultDetailResult

    /**
     * Uses MyStringResult because uploadWarnInfoNew's listener reports error ids as String rather
     * than Int.
     */
    private val _uploadWarnInfoNewResult =
        MutableLiveData<MyStringResult<ArrayList<ErrorCodeBean>>>()
    val uploadWarnInfoNewResult = _uploadWarnInfoNewResult

    private val _updateDeviceLogResult = MutableLiveData<MyResult<String>>()
    val updateDeviceLogResult = _updateDeviceLogResult

    private val _accessoriesListResult = MutableLiveData<MyResult<ArrayList<DeviceBean>>>()
    val accessoriesListResult = _accessoriesListResult

    private val _accessoriesSaveResult = MutableLiveData<MyResult<Boolean>>()
    val accessoriesSaveResult = _accessoriesSaveResult

    private val _listKitByProductIdResult = MutableLiveData<MyResult<ArrayList<KitBean>>>()
    val listKitByProductIdResult = _listKitByProductIdResult

    /**
     * 获取附近可绑定设备列表
     */
    fun getNearbyDeviceList(activity: FragmentActivity, macList: ArrayList<String>) {
        // From Android 12 (S) BLE scanning and connecting need BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT; below that a scan needs location permission, so the older branch asks
        // for ACCESS_COARSE_LOCATION, plus ACCESS_FINE_LOCATION from Android 10 (Q).
        PermissionX.init(activity)
            .permissions(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.ACCESS_COARSE_LOCATION,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.ACCESS_FINE_LOCATION else Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Reached only when both requested permissions are granted. Scanning also
                    // needs the Bluetooth adapter enabled; otherwise the bluetooth-disabled
                    // message is posted instead.
                    if (ScanUtils.isEnable()) {
                        // deviceList records the addresses already seen, so each device enters
                        // scanBeanList once, with the rssi of its first report.
                        val deviceList = ArrayList<String>()
                        val scanBeanList = ArrayList<ScanBean>()
                        ScanUtils.startLeScan(object : ScanCallback(arrayOf(""), 10000) {
                            override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
                                // Stores this scan callback in callback so stopScanBle can stop
                                // the scan. It is only set once a device has been reported.
                                callback = this
                                // Drops repeat reports and any address listed in macList. Example:
                                // macList [A] with reports A, B, B keeps only B.
                                if (!deviceList.contains(device.address) && !macList.contains(device.address)) {
                                    scanBeanList.add(ScanBean(device, rssi))
                                    deviceList.add(device.address)
                                }
                            }

                            // The code treats this as the end of the scan. With nothing collected
                            // it posts the not-found message; otherwise it sends the collected
                            // addresses to the server.
                            override fun onDeviceNotFound() {
                                if (deviceList.isEmpty()) {
                                    _getNearbyDeviceList.value = MyResult(
                                        null,
                                        R.string.front_page_add_device_device_no_found
                                    )
                                } else {
                                    // Joins the addresses with commas and no trailing separator,
                                    // e.g. [A, B, C] becomes "A,B,C". getBindableDeviceList
                                    // receives this string as macList.
                                    val builder = StringBuilder()
                                    deviceList.forEach {
                                        builder.append(if (builder.isEmpty()) it else ",$it")
                                    }
                                    getBindableDeviceList(builder.toString(), scanBeanList)
                                }
                            }
                        } as PeriodScanCallback)
                    } else {
                        // Bluetooth is off, so no scan starts and the disabled message is posted
                        // at once.
                        _getNearbyDeviceList.value = MyResult(
                            null,
                            R.string.front_page_bluetooth_connection_bluetooth_un_enable
                        )
                    }
                } else {
                    // At least one permission was refused, so neither the scan nor the server call
                    // happens.
                    _getNearbyDeviceList.value =
                        MyResult(null, com.obmerix.commonui.R.string.log_in_hint_denied_permission)
                }
            }
    }

    /**
     * 可绑定的设备列表
     */
    fun getBindableDeviceList(macList: String, deviceList: ArrayList<ScanBean>) {
        // Nothing is posted until the server answers, and the ScanBean objects in deviceList are
        // modified in place.
        repository.getBindableDeviceListNew(macList, object : OnResultListener<ArrayList<DeviceBean>>{
            override fun onSuccess(result: ArrayList<DeviceBean>) {
                // First pass: attaches the first server record whose mac equals the scanned
                // address and whose typeKey DeviceManager accepts. A record with a matching mac
                // but a rejected type is not attached here.
                deviceList.forEach { scanBeanTemp ->
                    for (device in result) {
                        if (scanBeanTemp.device?.address == device.mac && DeviceManager.isTargetDevice(device.typeKey)) {
                            scanBeanTemp.deviceBean = device
                            break
                        }
                    }
                }

                // Second pass sorts every scanned device, in scan order, into either bindableList
                // or unknownList.
                val nearbyDeviceBean = NearbyDeviceBean()
                deviceList.forEach { scanBeanTemp ->
                    if (scanBeanTemp.deviceBean != null) {
                        nearbyDeviceBean.bindableList.add(scanBeanTemp)
                    } else {
                        // A device without an attached record can still be bindable. This happens
                        // when its advertised name, lowercased with Locale.ROOT, equals one of
                        // seven fixed names. A null or empty name sends the device to unknownList.
                        val name = scanBeanTemp.device?.name ?: ""
                        if (!TextUtils.isEmpty(name)) {
                            if (name.lowercase(Locale.ROOT) == "omni gears"
                                || name.lowercase(Locale.ROOT) == "eds ox"
                                || name.lowercase(Locale.ROOT) == "eds"
                                || name.lowercase(Locale.ROOT) == "eds tx"
                                || name.lowercase(Locale.ROOT) == "eds gex"
                                || name.lowercase(Locale.ROOT) == "eds ox2.0"
                                || name.lowercase(Locale.ROOT) == "eds ox2"
                            ) {
                                // Builds a local DeviceBean for such a device. exist and lock are
                                // copied from a server record with the same mac only when that
                                // record has exist true; this can be a record the type check above
                                // rejected.
                                val device = DeviceBean()
                                device.mac = scanBeanTemp.device?.address ?: ""
                                result.forEach {
                                    if (device.mac == it.mac) {
                                        if (it.exist) {
                                            device.exist = it.exist
                                            device.lock = it.lock
                                        }
                                    }
                                }
                                // Shows the advertised name upper-cased with Locale.ROOT, so it is
                                // displayed the same way whatever case the device used.
                                device.name = name.uppercase(Locale.ROOT)
                                scanBeanTemp.deviceBean = device
                                nearbyDeviceBean.bindableList.add(scanBeanTemp)
                            } else {
                                nearbyDeviceBean.unknownList.add(scanBeanTemp)
                            }
                        } else {
                            nearbyDeviceBean.unknownList.add(scanBeanTemp)
                        }
                    }
                }
                // A single post carries both lists, and only after both passes have finished.
                _getNearbyDeviceList.value = MyResult(nearbyDeviceBean)
            }

            override fun onError(id: Int, e: Throwable?) {
                // On server failure the scan results are discarded and only the error id is
                // posted.
                _getNearbyDeviceList.value = MyResult(null, id)
            }

        })
    }

    /**
     * 根据mac获取设备信息
     */
    fun getInfoByMac(
        isShow: Boolean,
        mac: String,
        listener: OnResultListener<DeviceBean>? = null
    ) {
        // The optional listener is called first, and the LiveData is posted as well. This differs
        // from the methods where a listener replaces the LiveData update.
        repository.getInfoByMac(isShow, mac, object : OnResultListener<DeviceBean> {
            override fun onSuccess(result: DeviceBean) {
                listener?.onSuccess(result)
                _getInfoResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                listener?.onError(id, e)
                _getInfoResult.value = MyResult(null, id)
            }
        })
    }

    /**
     * 绑定设备
     */
    fun bindDevice(
        mac: String,
        name: String,
        password: String,
        bleName: String?
    ) {
        // The log line includes mac, name and bleName but not password.
        LogUtils.d(
            TAG,
            "bindDevice,mac:$mac,name:$name,bleName:$bleName"
        )
        repository.bindDevice(mac, name, password, bleName, object : OnResultListener<BindResult> {
            override fun onSuccess(result: BindResult) {
                _bindDeviceResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _bindDeviceResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 共享给别人
     */
    fun setShareMode(lockId: String, shareMode: String) {
        LogUtils.d(
            TAG,
            "deviceShareMode,lockId:$lockId,shareMode:$shareMode"
        )
        repository.setShareMode(lockId, shareMode, object : OnResultListener<Int>{
            override fun onSuccess(result: Int) {
                _setShareModeResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _setShareModeResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 修改设备信息
     */
    fun modifyDeviceInfo(
        mac: String, name: String, lockType: String, lockColor: String, parentId: String,
        password: String, rfidList: String, icon: String, type: String
    ) {
        repository.modifyDeviceInfo(mac, name, lockType, lockColor, parentId, password, rfidList, icon, type, object : OnResultListener<Int>{
            override fun onSuccess(result: Int) {
                _modifyDeviceInfoResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _modifyDeviceInfoResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 获取设备列表
     */
    fun getNewDeviceList2() {
        // The raw TotalDeviceBean is reshaped by handlerDevice before posting, so observers see
        // one flat list.
        repository.getNewDeviceList(object : OnResultListener<TotalDeviceBean>{
            override fun onSuccess(result: TotalDeviceBean) {
                _getNewDeviceListResult.value = MyResult(handlerDevice(result))
            }

            override fun onError(id: Int, e: Throwable?) {
                _getNewDeviceListResult.value = MyResult(null, id)
            }
        })
    }

    /**
     * Owned locks come first, then locks shared with the user. In each group only items whose
     * typeKey DeviceManager accepts are kept; a null typeKey is checked as an empty string. Kept
     * items are changed in place and added as they are.
     */
    private fun handlerDevice(totalBean: TotalDeviceBean): ArrayList<DeviceBean> {
        val listTemp = ArrayList<DeviceBean>()
        // 我的锁
        val lockList = totalBean.lockList
        if (!lockList.isNullOrEmpty()) {
            lockList.forEach {
                if (DeviceManager.isTargetDevice(it.typeKey ?: "")) {
                    // Owned locks get "1", "2" or "3" from getPermissionType, depending on the
                    // stored uid and groupAdmin.
                    it.permissionType = getPermissionType(it)
                    listTemp.add(it)
                }
            }
        }
        // 共享给我的锁
        val lockShareList = totalBean.lockShareList
        if (!lockShareList.isNullOrEmpty()) {
            lockShareList.forEach {
                // For a shared entry, its nested lockVo becomes the list item. It is filled with
                // the share's lockId (empty when null), type, userVo, typeVo and icon.
                if (DeviceManager.isTargetDevice(it.lockVo?.typeKey ?: "")) {
                    it.lockVo?.id = it.lockId ?: ""
                    it.lockVo?.type = it.type
                    // Role "0" maps to "3". Any other role, null included, maps to "2". Shared
                    // locks never get "1".
                    it.lockVo?.permissionType = if (it.role != "0") "2" else "3"
                    it.lockVo?.userVo = it.userVo
                    it.lockVo?.typeVo = it.typeVo
                    // Shared locks always have isShowMode turned off, whatever the server sent.
                    it.lockVo?.isShowMode = false
                    it.lockVo?.icon = it.icon
                    listTemp.add(it.lockVo!!)
                }
            }
        }
        return listTemp
    }

    private fun getPermissionType(deviceBean: DeviceBean): String {
        // Compares the device uid with the uid stored under sp_uid. Equal gives "1". Otherwise
        // groupAdmin "1" gives "2" and any other value gives "3"; for example, a different uid
        // with groupAdmin "0" yields "3".
        return if (deviceBean.uid != SpUtils.getStringSp("sp_uid")) {
            if (deviceBean.groupAdmin == "1") {
                "2" // 管理员
            } else {
                "3" // 成员
            }
        } else {
            "1" // 主人
        }
    }

    /**
     * 获取最新固件版本号
     */
    fun getNewestFirmware(
        addressOrVersion: String,
        productType: String,
        listener: OnResultListener<ArrayList<DeviceFirmwareVersionBean>>? = null
    ) {
        // When a listener is passed it receives both outcomes, and getNewestFirmwareResult is not
        // posted at all.
        repository.getNewestFirmware(
            addressOrVersion,
            productType,
            listener ?: object : OnResultListener<ArrayList<DeviceFirmwareVersionBean>> {
                override fun onSuccess(result: ArrayList<DeviceFirmwareVersionBean>) {
                    _getNewestFirmwareResult.value = MyResult(result)
                }

                // Errors on this path are posted to getNewestFirmwareResult as MyResult(null, id).
                override fun onError(id: Int, e: Throwable?) {
                    _getNewestFirmwareResult.value = MyResult(null, id)
                }

            }
        )
    }

    /**
     * 获取最新固件版本号
     */
    fun getNewestFirmware(listener: OnResultListener<DeviceFirmwareVersionBean>? = null) {
        // A passed listener replaces the default here too, leaving getNewestFirmware2Result
        // unposted.
        repository.getNewestFirmware(listener ?: object : OnResultListener<DeviceFirmwareVersionBean> {
            override fun onSuccess(result: DeviceFirmwareVersionBean) {
                _getNewestFirmware2Result.value = MyResult(result)
            }

            // Errors here are posted to getNewestFirmware2Result as MyResult(null, id).
            override fun onError(id: Int, e: Throwable?) {
                _getNewestFirmware2Result.value = MyResult(null, id)
            }

        })
    }

    /**
     * 解绑
     */
    fun deleteDevice(id: String, isMainDevice: Boolean) {
        // isMainDevice is passed through unchanged; either way the outcome goes to
        // deleteDeviceResult.
        repository.deleteDevice(id, isMainDevice, object : OnResultListener<Int>{
            override fun onSuccess(result: Int) {
                _deleteDeviceResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _deleteDeviceResult.value = MyResult(null, id)
            }

        })
    }

    fun dictFindByType(label: String, listener: OnResultListener<ArrayList<BrandBean>>? = null) {
        // A passed listener replaces the default, so dictFindByTypeResult is posted only when none
        // is given.
        repository.dictFindByType(label, listener ?: object : OnResultListener<ArrayList<BrandBean>> {
                override fun onSuccess(result: ArrayList<BrandBean>) {
                    _dictFindByTypeResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _dictFindByTypeResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * 设置品牌
     */
    fun setEquipmentBrand(lockId: String, brand: String) {
        repository.setEquipmentBrand(lockId, brand, object : OnResultListener<Int>{
            override fun onSuccess(result: Int) {
                _setEquipmentBrandResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _setEquipmentBrandResult.value = MyResult(null, id)
            }

        })
    }

    fun listGearByProductId(
        type: String,
        gearMode: Int,
        rate: String,
        listener: OnResultListener<ArrayList<GearMaxBean>>? = null
    ) {
        // A passed listener replaces the default, so neither gear LiveData is posted in that case.
        repository.listGearByProductId(
            type,
            gearMode,
            rate,
            listener ?: object : OnResultListener<ArrayList<GearMaxBean>> {
                override fun onSuccess(result: ArrayList<GearMaxBean>) {
                    // gearMode selects the target: 1 posts to listHeadGearByProductIdResult, any
                    // other value (for example 0 or 2) to listGearByProductIdResult. Errors follow
                    // the same rule, so each observer sees both outcomes of its own requests.
                    if (gearMode == 1) {
                        _listHeadGearByProductIdResult.value = MyResult(result)
                    } else {
                        _listGearByProductIdResult.value = MyResult(result)
                    }
                }

                override fun onError(id: Int, e: Throwable?) {
                    if (gearMode == 1) {
                        _listHeadGearByProductIdResult.value = MyResult(null, id)
                    } else {
                        _listGearByProductIdResult.value = MyResult(null, id)
                    }
                }

            }
        )
    }

    /**
     * 开始骑行
     */
    fun startRide(
        imei: String,
        startLat: String,
        startLng: String,
        startTotalMileage: String,
        startTotalCalorie: String
    ) {
        repository.startRide(imei, startLat, startLng, startTotalMileage, startTotalCalorie, object : OnResultListener<String>{
            override fun onSuccess(result: String) {
                _startRideResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _startRideResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 获取上次骑行的数据
     */
    fun getLastRideData(imei: String) {
        repository.getLastRideData(imei, object : OnResultListener<LastRideDataBean>{
            override fun onSuccess(result: LastRideDataBean) {
                _getLastRideDataResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getLastRideDataResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 上传骑行数据
     */
    fun uploadRideData(
        context: Context,
        imei: String,
        mac: String,
        singleMileage: String,
        maximumSpeed: String,
        averageSpeed: String,
        endTotalMileage: String,
        endTotalCalorie: String
    ) {
        // Reads the stored start and end coordinates for mac and lets RideLocationUtils resolve
        // them to addresses. The upload waits for that step: nothing is sent until resultAddress
        // is called.
        RideLocationUtils.getStartAndEndAddress(
            context,
            RideLocationUtils.getStartLat(context, mac),
            RideLocationUtils.getStartLng(context, mac),
            RideLocationUtils.getEndLat(context, mac),
            RideLocationUtils.getEndLng(context, mac),
            object : StartAndEndAddressListener {
                override fun resultAddress(
                    startAddress: String,
                    endAddress: String
                ) {
                    // imei is passed as uploadRideInfo's type argument. Both timestamps are whole
                    // seconds from integer division, e.g. a startTime of 12345 gives "12". The end
                    // time is taken when the addresses arrive, not when uploadRideData was called.
                    uploadRideInfo(
                        imei,
                        (RideLocationUtils.getData(mac)?.startTime!! / 1000).toString(),
                        (System.currentTimeMillis() / 1000).toString(),
                        RideLocationUtils.getStartLat(context, mac),
                        RideLocationUtils.getStartLng(context, mac),
                        RideLocationUtils.getEndLat(context, mac),
                        RideLocationUtils.getEndLng(context, mac),
                        singleMileage,
                        RideLocationUtils.getData(mac)?.pathStr!!,
                        startAddress,
                        endAddress,
                        maximumSpeed,
                        averageSpeed,
                        endTotalMileage,
                        endTotalCalorie
                    )
                    // All values read from getData and the coordinates are evaluated as arguments
                    // before this line runs. stopRide does not wait for the server reply to the
                    // upload.
                    RideLocationUtils.stopRide(context, mac)
                    LogUtils.i(TAG, "--------------  走了上传记录")
                }
            }
        )
    }

    /**
     * 上传骑行数据
     */
    private fun uploadRideInfo(
        type: String,
        startTimestamp: String,
        endTimestamp: String,
        startLatitude: String,
        startLongitude: String,
        endLatitude: String,
        endLongitude: String,
        kilometre: String,
        pathStr: String,
        startAddress: String,
        endAddress: String,
        maxSpeed: String,
        averageSpeed: String,
        endTotalMileage: String,
        endTotalConsumption: String
    ) {
        // Posts the upload outcome to uploadRideInfoResult; uploadRideData itself never reads it.
        repository.uploadRideInfo(type, startTimestamp, endTimestamp, startLatitude, startLongitude, endLatitude, endLongitude, kilometre, pathStr, startAddress, endAddress, maxSpeed, averageSpeed, endTotalMileage, endTotalConsumption, object : OnResultListener<Int>{
            override fun onSuccess(result: Int) {
                _uploadRideInfoResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _uploadRideInfoResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 获取设备动画
     */
    fun getProductAnimation(type: String, listener: OnResultListener<MainPageBean>? = null) {
        // A passed listener replaces the default, so getProductAnimationResult is posted only when
        // none is given.
        repository.getProductAnimation(type, listener ?: object : OnResultListener<MainPageBean> {
            override fun onSuccess(result: MainPageBean) {
                _getProductAnimationResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getProductAnimationResult.value = MyResult(null, id)
            }

        })
    }

    fun getFaultList(lockId: String, pageNo: Int) {
        // pageNo is forwarded unchanged. Each page's result replaces the previous value in
        // getFaultListResult rather than being appended.
        repository.getFaultList(lockId, pageNo, object : OnResultListener<ArrayList<ErrorCodeBean>>{
            override fun onSuccess(result: ArrayList<ErrorCodeBean>) {
                _getFaultListResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getFaultListResult.value = MyResult(null, id)
            }

        })
    }

    fun uploadWarnInfo(lockId: String, code: String) {
        repository.uploadWarnInfo(lockId, code, object : OnResultListener<ErrorCodeBean>{
            override fun onSuccess(result: ErrorCodeBean) {
                _uploadWarnInfoResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _uploadWarnInfoResult.value = MyResult(null, id)
            }

        })
    }

    fun uploadWarnInfoNew(
        lockId: String,
        code: String,
        address: String,
        type: String,
        logInfo: String
    ) {
        // The repository reports error ids as Strings here, and they are posted as
        // MyStringResult(null, id).
        repository.uploadWarnInfoNew(lockId, code, address, type, logInfo, object : OnResultStringListener<ArrayList<ErrorCodeBean>>{
            override fun onSuccess(result: ArrayList<ErrorCodeBean>) {
                _uploadWarnInfoNewResult.value = MyStringResult(result)
            }

            override fun onError(id: String, e: Throwable?) {
                _uploadWarnInfoNewResult.value = MyStringResult(null, id)
            }

        })
    }

    fun uploadWarnInfoNewOnly(lockId: String, logInfo: String) {
        // Both callbacks are empty, so neither outcome of this upload reaches any LiveData or
        // caller.
        repository.uploadWarnInfoNewOnly(lockId, logInfo, object : OnResultStringListener<ArrayList<ErrorCodeBean>>{
            override fun onSuccess(result: ArrayList<ErrorCodeBean>) {

            }

            override fun onError(id: String, e: Throwable?) {

            }

        })
    }

    /**
     * 获取故障详情
     */
    fun getFaultDetail(lockId: String) {
        repository.getFaultDetail(lockId, object : OnResultListener<ErrorCodeBean>{
            override fun onSuccess(result: ErrorCodeBean) {
                _getFaultDetailResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getFaultDetailResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 上传设备日志
     */
    fun updateDeviceLog(lockId: String, type: String, beforeLock: String, afterContent: String) {
        repository.updateDeviceLog(lockId, type, beforeLock, afterContent, object : OnResultListener<String>{
            override fun onSuccess(result: String) {
                _updateDeviceLogResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _updateDeviceLogResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 配件列表
     */
    fun accessoriesList(i: String) {
        repository.accessoriesList(i, object : OnResultListener<ArrayList<DeviceBean>>{
            override fun onSuccess(result: ArrayList<DeviceBean>) {
                _accessoriesListResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _accessoriesListResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 保存附件
     */
    fun accessoriesSave(lockId: String, mac: String, deviceType: String) {
        repository.accessoriesSave(lockId, mac, deviceType, "", object : OnResultListener<Boolean>{
            override fun onSuccess(result: Boolean) {
                _accessoriesSaveResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _accessoriesSaveResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * 附件列表
     */
    fun listKitByProductId(productId: String, languageType: String) {
        // languageType is forwarded unchanged, and the kit list is posted to
        // listKitByProductIdResult.
        repository.listKitByProductId(productId, languageType, object : OnResultListener<ArrayList<KitBean>>{
            override fun onSuccess(result: ArrayList<KitBean>) {
                _listKitByProductIdResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _listKitByProductIdResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * Last scan callback, assigned from onDeviceFound in getNearbyDeviceList. It stays null until
     * a device is reported and is not cleared after stopScanBle.
     */
    var callback: ScanCallback? = null
    fun stopScanBle() {
        // Does nothing while callback is null; otherwise ScanUtils is asked to stop that scan.
        callback?.let {
            ScanUtils.stopLeScan(it as PeriodScanCallback?)
        }
    }

}
