/*
 * Connects screens to a Bluetooth gear device and to a remote repository. Each device entry point
 * looks up the device's session through DeviceManager, connecting first when the session is
 * missing or disconnected, then enqueues one command and publishes the parsed reply into a
 * MutableLiveData that observers read. The full-information path runs a BLReadTask whose text
 * result, or a cached copy of it, goes through analysisDeviceInfo, which splits it into key:value
 * items and fills a GearAllInfoBean. Single-value reads decode raw reply bytes in order with
 * BufferConverter, and most failures are published as a result with error -1. Calls share the
 * current read task, text cached through SpUtils and Configuration.DEVICE_FRONT_TOTAL.
 */
package com.obmerix.commonutils.data.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.soltavex.support.ble.core.IResp
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.core.ISessionCall
import com.soltavex.support.ble.core.SessionCallback
import com.soltavex.support.ble.protocol.base.fe.FeReadResult
import com.soltavex.support.ble.protocol.base.model.UpgradeResult
import com.soltavex.support.ble.protocol.bike.model.GearValuesInfoResult
import com.soltavex.support.ble.protocol.bike.model.TransmissionVersionInfoResult
import com.soltavex.support.ble.protocol.bike.model.UpgradeProgressResult
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.session.SimpleSessionListener
import com.soltavex.support.ble.task.OnProgressListener
import com.soltavex.support.ble.task.Progress
import com.soltavex.support.ble.task.bike.BLReadTask
import com.soltavex.support.ble.utils.BufferConverter
import com.obmerix.commonutils.R
import com.obmerix.commonutils.data.CommonRepository
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.MyStringResult
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.bean.ConfigKeyBean
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.FirmwareInfoBean
import com.obmerix.commonutils.network.bean.GearAllInfoBean
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.utils.ArithUtil
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.ClickUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

/**
 * Keeps no device state beyond task; every device command looks the session up again by MAC, so
 * one instance can serve calls for different devices.
 */
class CommonViewModel constructor(private val repository: CommonRepository): ViewModel() {

    companion object {
        private const val TAG = "CommonViewModel"
    }

    /**
     * The running firmware read. doGetDeviceAllInfo replaces it under a lock after stopping any
     * earlier task, and clearReadTask clears it. It is public and mutable, so outside code can
     * also stop or swap it.
     */
    var task: BLReadTask? = null

    /**
     * 获取当前设备所有固件信息
     */
    private val _getDeviceAllInfoResult = MutableLiveData<MyResult<GearAllInfoBean>>()
    /**
     * Receives the bean parsed by analysisDeviceInfo from either the cache or a fresh read, so one
     * request may produce two emissions.
     */
    val getDeviceAllInfoResult: MutableLiveData<MyResult<GearAllInfoBean>>
        get() = _getDeviceAllInfoResult

    /**
     * 获取电池、最高支持档位信息
     */
    private val _getTransmissionVersionInfoResult = MutableLiveData<MyResult<GearAllInfoBean>>()
    /**
     * Filled from the fixed binary layout in getTransmissionVersionInfo(session), not from the
     * text format, so only power, headPower, leftPower, rightPower and totalGear are set.
     */
    val getTransmissionVersionInfoResult: MutableLiveData<MyResult<GearAllInfoBean>>
        get() = _getTransmissionVersionInfoResult

    /**
     * 获取当前档位
     */
    private val _getCurrentGearResult = MutableLiveData<MyResult<Int>>()
    /**
     * Carries the first reply byte read as unsigned, or error -1 on failure; a success with a null
     * result posts nothing.
     */
    val getCurrentGearResult: MutableLiveData<MyResult<Int>>
        get() = _getCurrentGearResult

    /**
     * 获取当前的前拨档位
     */
    private val _getCurrentFontGearResult = MutableLiveData<MyResult<Int>>()
    /**
     * Filled the same way as the current gear, except that the byte first passes through
     * PublicUtils.frontGearSwitch.
     */
    val getCurrentFontGearResult: MutableLiveData<MyResult<Int>>
        get() = _getCurrentFontGearResult

    /**
     * 获取前后拨档位值信息
     */
    private val _getFrontAndRearDerailleurGearValuesInfoResult = MutableLiveData<MyResult<ArrayList<String>>>()
    /**
     * Holds the reply split into 16-bit values as decimal strings; an empty or null reply is
     * posted as error -1.
     */
    var getFrontAndRearDerailleurGearValuesInfoResult: MutableLiveData<MyResult<ArrayList<String>>> =
        _getFrontAndRearDerailleurGearValuesInfoResult


    /**
     * 取消升级命令
     */
    private val _cancelUpdateCmdResult = MutableLiveData<MyResult<String>>()
    /**
     * Gets an empty string for a non-null reply and error 0 for a null reply; a failed call posts
     * nothing here.
     */
    val cancelUpdateCmdResult: MutableLiveData<MyResult<String>>
        get() = _cancelUpdateCmdResult

    /**
     * 获取配置 key 接口
     */
    private val _getConfigKeyResult = MutableLiveData<MyStringResult<ArrayList<ConfigKeyBean>>>()
    /**
     * Uses MyStringResult so that the repository's error message, not a numeric id, reaches
     * observers.
     */
    val getConfigKeyResult: MutableLiveData<MyStringResult<ArrayList<ConfigKeyBean>>>
        get() = _getConfigKeyResult


    private val _testAddRecordResult = MutableLiveData<MyResult<String>>()
    /**
     * Relays the repository result, or its numeric error id, unchanged.
     */
    val testAddRecordResult: MutableLiveData<MyResult<String>>
        get() = _testAddRecordResult



    /**
     * 获取当前设备所有信息,使用 ConnectRequestDialog 显示弹窗
     */
    fun getDeviceAllInfo(context: Context, device: DeviceBean, isLoadCache: Boolean = true, isShowDialog:Boolean = true) {
        // A connected session is used at once. Otherwise the read waits for onReady, and if the
        // session is still missing then, nothing is read and no dialog is shown.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect()) {
            doGetDeviceAllInfo(context, session, device.mac, isLoadCache, isShowDialog)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey?:"", object : SimpleSessionListener() {
                override fun onReady() {
                    DeviceManager.getSession(device.mac)?.run {
                        doGetDeviceAllInfo(context, this, device.mac, isLoadCache, isShowDialog)
                    }
                    // Logged after the read has been started, or after the session turned out to
                    // be missing when onReady ran.
                    LogUtils.i(TAG,"---------------------------   获取当前设备所有固件信息")
                }

            })
        }
    }

    /**
     * 执行获取当前设备所有固件信息
     */
    fun doGetDeviceAllInfo(context: Context, session: ISession?, mac: String, isLoadCache: Boolean, isShowDialog:Boolean) {
        Log.d(TAG, "获取所有固件信息")
        // Shown before any cache or device work; analysisDeviceInfo dismisses it, and so does
        // every status change of the read task.
        if (isShowDialog) ConnectRequestDialog.show(context, "", context.getString(R.string.public_module_getting_information) + "...", false)

        // The cache key is per MAC. Cached text is parsed first so the UI can fill in before the
        // device answers; an empty cached string counts as no cache.
        val sp = SpUtils.getStringSp("SP_DEVICE_ALL_INFO" + mac)
        sp?.let {
            if (it.length > 0 && isLoadCache) {
                Log.d(TAG, "优先加载缓存数据\n$it")
                analysisDeviceInfo(context, it)
            }
        }
        // When ClickUtils.isFastClick with window 3000 reports true and cached text was just used,
        // the device read is skipped. In every other case a fresh read follows even after a cache
        // hit, and its result later replaces the cached one.
        if (ClickUtils.isFastClick(3000, "943857")) if (sp?.let { it.length > 0 } == true && isLoadCache) return
        session?.let {
            // Locks on the view model so that two concurrent calls cannot both keep a task; the
            // earlier task is stopped before the new one is assigned.
            synchronized(this@CommonViewModel) {
                task?.run {
                    stop()
                    task = null
                }

                try {
                    task = BLReadTask(session, object : OnProgressListener<String> {
                        override fun onProgress(progress: Progress) {
                            LogUtils.d(TAG, "onProgress = " + progress.percent + "%, speed = " + progress.speed + "b/s")
                            // Posts an event with no payload on each progress tick, so listeners
                            // learn only that reading is underway, not the percentage.
                            BusUtils.post(CommonEvent(CommonEvent.PROGRESS_READING_FIRMWARE, null))
                        }

                        override fun onStatusChanged(status: Int, e: Throwable?) {
                            LogUtils.d(TAG, "onStatusChanged = $status")
                            // Dismisses the dialog on every status change, not only the final one.
                            ConnectRequestDialog.dismiss(context)
                        }

                        override fun onComplete(t: String) {
                            LogUtils.d(TAG, "onComplete = doGetDeviceAllInfo = $t")
                            // The raw text goes through the same parser as the cached copy, so
                            // both produce identical beans.
                            analysisDeviceInfo(context, t)
                        }
                    })
                    task?.start()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 清除读取队列任务
     */
    fun clearReadTask() {
        // Stops and drops the task; does nothing when there is no task.
        task?.run {
            stop()
            task = null
        }
    }

    /**
     * 解析设备信息指令
     */
    fun analysisDeviceInfo(context: Context, str: String) {
        // The expected total gear count from preferences. It gates both the cache write and the
        // publish below.
        val count = SpUtils.getStringSp("tem_total_cnt")
        val mGearAllInfoBean = GearAllInfoBean()
        // Newlines become commas so that multi-line and single-line replies split the same way.
        // For example, "POWER_2:812\nTOTAL_CNT:11" yields the items POWER_2:812 and TOTAL_CNT:11.
        val info = if (str.contains("\n")) str.replace("\n", ",") else str
        // Every key check runs on every item, because getFirmwareItemValue matches by substring;
        // an item whose text contains several keys can set several fields.
        for (infoStr in info.split(",")) {
            if (infoStr.startsWith("PTOTECT:")) {
                val ptotect: String? = getFirmwareItemValue("PTOTECT", infoStr)
                ptotect?.let { mGearAllInfoBean.ptotect = PublicUtils.getIntValue(it) }
            }

            // POWER_2 and H_POWER both write power, so whichever of those items appears later in
            // the string decides the value.
            val firmwarePower = getFirmwareItemValue("POWER_2", infoStr)
            firmwarePower?.let { mGearAllInfoBean.power = PublicUtils.getIntValue(it) }

            val frontPower = getFirmwareItemValue("H_POWER", infoStr)
            frontPower?.let { mGearAllInfoBean.power = PublicUtils.getIntValue(it) }

            val headPower = getFirmwareItemValue("Q_POWER", infoStr)
            headPower?.let { mGearAllInfoBean.headPower = PublicUtils.getIntValue(it) }

            val firmwareFingerPower = getFirmwareItemValue("POWER_1", infoStr)
            // Finger, left and right values are scaled by 0.01 and rounded to two places; for
            // example, POWER_1:8350 gives 83.5.
            firmwareFingerPower?.let { mGearAllInfoBean.fingerPower = ArithUtil.round(0.01 * PublicUtils.getDouble(it), 2) }

            val firmwareLPower = getFirmwareItemValue("L_POWER", infoStr)
            firmwareLPower?.let { mGearAllInfoBean.leftPower = ArithUtil.round(0.01 * PublicUtils.getDouble(it), 2) }

            val firmwareRPower = getFirmwareItemValue("R_POWER", infoStr)
            firmwareRPower?.let { mGearAllInfoBean.rightPower = ArithUtil.round(0.01 * PublicUtils.getDouble(it), 2) }

            val firmwareError = getFirmwareItemValue("ERRCODE", infoStr)
            firmwareError?.let { mGearAllInfoBean.error = it }

            val frontError = getFirmwareItemValue("Q_CODE", infoStr)
            frontError?.let { mGearAllInfoBean.errorFront = it }

            val firmwareTotalGear = getFirmwareItemValue("TOTAL_CNT", infoStr)
            // The raw text is cached only when the stored count is empty or equals this count.
            // With a stored "11", TOTAL_CNT:11 is cached and TOTAL_CNT:12 is not.
            firmwareTotalGear?.let { tem ->
                mGearAllInfoBean.totalGear = PublicUtils.getIntValue(tem)
                if (PublicUtils.isEmpty(count) || count.equals(mGearAllInfoBean.totalGear.toString(), ignoreCase = false)) {
                    Log.d(TAG, "缓存更新了2$count")
                    SpUtils.putSp(SpUtils.GET_SP_DEVICE_ALL_INFO(), str)
                }
            }

            // Gear items are parsed by GearBean and kept only when their gear number converts to a
            // value above zero.
            if (infoStr.contains("GEARS[") || infoStr.contains("H_GEA[")) {
                val firmwareGearBean = GearBean()
                firmwareGearBean.initGearData(infoStr)
                firmwareGearBean.gear?.run {
                    if (PublicUtils.getIntValue(this) > 0) mGearAllInfoBean.gearList.add(firmwareGearBean)
                }
            }

            if (infoStr.contains("Q_GEA[")) {
                val frontGearBean = GearBean()
                frontGearBean.initGearData(infoStr)
                frontGearBean.gear?.run {
                    if (PublicUtils.getIntValue(this) > 0) mGearAllInfoBean.headGearList.add(frontGearBean)
                }
            }

            // Each version key adds one FirmwareInfoBean with a fixed type and code string. When a
            // reply holds both GEARS_V and H_Ver, back_version ends up as set by the later item,
            // because GEARS_V clears it and H_Ver stores its own value.
            val versionGEARS_V = getFirmwareItemValue("GEARS_V", infoStr)
            versionGEARS_V?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.MountainBike_Back, this, "50"))
                SpUtils.putSp("back_version", "")
            }

            val versionQ = getFirmwareItemValue("Q_Ver", infoStr)
            versionQ?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.RoadBike_Front, this, "50"))
            }

            val versionH = getFirmwareItemValue("H_Ver", infoStr)
            versionH?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.RoadBike_Back, this, "52"))
                SpUtils.putSp("back_version", this)

            }
            val versionL = getFirmwareItemValue("L_Ver", infoStr)
            versionL?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.RoadBike_Left, this, "51"))
            }

            val versionR = getFirmwareItemValue("R_Ver", infoStr)
            versionR?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.RoadBike_Right, this, "53"))
            }
            val versionANT = getFirmwareItemValue("ANT_Ver", infoStr)
            versionANT?.run {
                mGearAllInfoBean.firmwareList.add(FirmwareInfoBean(FirmwareInfoBean.FirmwareType.RoadBike_Ant, this, "66"))
            }
            // KeySwitch is stored both on the bean and in preferences through putNotSp.
            val keyswitch = getFirmwareItemValue("KeySwitch",infoStr)
            keyswitch?.run {
                mGearAllInfoBean.keySwitch = PublicUtils.getIntValue(this)
                SpUtils.putNotSp("keyswitch",this)
            }
        }

        // Dismissed unconditionally, even when the count check below suppresses the publish.
        ConnectRequestDialog.dismiss(context)
        // Uses the same count gate as the cache write; on a mismatch the parsed bean is discarded
        // and observers receive nothing.
        if (PublicUtils.isEmpty(count) || count.equals(mGearAllInfoBean.totalGear.toString(), ignoreCase = false)) {
            try {
                // The front gear count in Configuration follows the number of Q_GEA items kept.
                Configuration.DEVICE_FRONT_TOTAL = mGearAllInfoBean.headGearList.size
            } catch (ex: Exception) {
            }
            _getDeviceAllInfoResult.value = MyResult(mGearAllInfoBean)
        }

    }

    /**
     * 获取设备指令固件信息的值
     *
     * @return 存在返回值，否则返回 null
     */
    fun getFirmwareItemValue(key: String, item: String): String? {
        // Returns the text between the first and second colon, so ("ERRCODE", "ERRCODE:12") gives
        // "12". The key may appear anywhere in the item, so it also matches any item whose name
        // contains it. An item ending in a colon gives an empty string, not null.
        if (item.contains(key) && item.contains(":")) return item.split(":").toTypedArray()[1]
        return null
    }

    /**
     * 获取当前档位指令
     *
     */
    fun getCurrentGear(context: Context, device: DeviceBean) {
        LogUtils.i(TAG,"---------------------------   准备执行获取当前档位指令" + device.mac)
        // Follows the same connect-then-run pattern as getDeviceAllInfo; the context argument is
        // not used.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect()) {
            getCurrentGearCommand(session)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey?:"", object : SimpleSessionListener() {
                override fun onReady() {
                    DeviceManager.getSession(device.mac)?.run {
                        getCurrentGearCommand(this)
                    }
                    LogUtils.i(TAG,"---------------------------   连接后执行获取当前档位指令")
                }
            })
        }
    }

    /**
     * 获取当前档指令
     */
    private fun getCurrentGearCommand(session: ISession) {
        LogUtils.i(TAG,"---------------------------   开始执行获取当前档位指令")
        // call may return null, in which case nothing is enqueued and no result is posted; the
        // timeout is applied before enqueue.
        session.call(CommandManager.getBlCommand().getCurrentGear()).run {
            this?.timeout(1000)?.enqueue(object : SessionCallback<FeReadResult> {
                override fun onSuccess(call: ISessionCall<FeReadResult>, data: IResp<FeReadResult>) {
                    data.result?.run {
                        val bc = BufferConverter(this.data)
                        // Only the first reply byte is read, as an unsigned value.
                        val currentGear = bc.u8
                        _getCurrentGearResult.value = MyResult(currentGear)
                        LogUtils.i(TAG,"当前档位==>" + currentGear)
                    }
                }

                override fun onFailure(call: ISessionCall<FeReadResult>, e: Throwable) {
                    // LiveData.value accepts writes only on the main thread, so this depends on
                    // the session delivering its callbacks there.
                    _getCurrentGearResult.value = MyResult(error = -1)
                    LogUtils.i(TAG,"当前档位读取异常")
                }

            })
        }
    }

    /**
     * 获取当前前拨档位
     */
    fun getCurrentFontGear(context: Context, device: DeviceBean) {
        LogUtils.i(TAG,"开始-------------------------   执行获取当前前拨档位指令")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect()) {
            getCurrentFontGearCommand(session)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey?:"", object : SimpleSessionListener() {
                override fun onReady() {
                    DeviceManager.getSession(device.mac)?.run {
                        getCurrentFontGearCommand(this)
                    }
                    LogUtils.i(TAG,"进行了连接-------------------------   执行获取当前前拨档位指令")
                }
            })
        }
    }

    /**
     * 获取当前前拨档位指令
     */
    private fun getCurrentFontGearCommand(session: ISession) {

        session.call(CommandManager.getBlCommand().getFrontCurrentGear()).run {
            this?.timeout(1000)?.enqueue(object : SessionCallback<FeReadResult> {
                override fun onSuccess(call: ISessionCall<FeReadResult>, data: IResp<FeReadResult>) {
                    data.result?.run {
                        val bc = BufferConverter(this.data)
                        // The raw byte is mapped through frontGearSwitch before posting, so
                        // observers get the converted gear, not the device value.
                        val currentGear: Int = PublicUtils.frontGearSwitch(bc.u8)
                        _getCurrentFontGearResult.value = MyResult(currentGear)
                    }
                }

                override fun onFailure(call: ISessionCall<FeReadResult>, e: Throwable) {
                    _getCurrentFontGearResult.value = MyResult(error = -1)
                    LogUtils.i(TAG,"异常-------------------------   执行获取当前前拨档位指令")
                }
            })
        }
    }


    /**
     * 会话已连接时返回 true，否则发起连接并返回 false
     */
    private fun getSessionNotNull(device: DeviceBean): Boolean {
        // Returns true only for an existing connected session. Otherwise it starts a connection
        // and returns false, so the caller sends nothing now; once the connection is ready, the
        // listener runs the current-gear read, which posts to getCurrentGearResult.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect()) {
            return true
        }
        DeviceManager.connect(device.mac, device.password, device.typeKey?:"", object : SimpleSessionListener() {
            override fun onReady() {
                DeviceManager.getSession(device.mac)?.run {
                    getCurrentGearCommand(this)
                }
            }
        })
        return false
    }

    /**
     * 获取版本电量信息
     *
     */
    fun getTransmissionVersionInfo(context: Context, device: DeviceBean) {
        // Proceeds only when already connected. The session is looked up again because
        // getSessionNotNull returns only a flag.
        if(getSessionNotNull(device)){
            DeviceManager.getSession(device.mac)?.run {
                getTransmissionVersionInfo(this)
            }
        }
    }

    /**
     * 获取版本电量信息命令
     */
    private fun getTransmissionVersionInfo(session: ISession) {
        LogUtils.d(TAG, "获取版本电量信息数据")
        // The reply is decoded strictly in order, because each BufferConverter read moves past the
        // bytes it takes.
        session.call(CommandManager.getBlCommand().getTransmissionVersionInfo(0, 12)).run {
            this?.timeout(3000)?.enqueue(object : SessionCallback<TransmissionVersionInfoResult> {
                override fun onSuccess(call: ISessionCall<TransmissionVersionInfoResult>, data: IResp<TransmissionVersionInfoResult>) {
                    data.result?.run {
                        val bc = BufferConverter(this.data)
                        LogUtils.d(TAG, "获取版本电量信息数据: " + PublicUtils.toString(this.data))
                        val bean = GearAllInfoBean()
                        // The reply layout is: u16 power, u16 right value, two skipped bytes, u16
                        // headPower, u16 left value, two skipped bytes, u8 totalGear, twelve bytes
                        // in all. For example, a right raw value of 412 becomes 4.12.
                        bean.power = bc.u16
                        bean.rightPower = ArithUtil.round(0.01 * PublicUtils.getDouble(bc.u16.toString()), 2)
                        // Read only to move past unused bytes; removing these reads would shift
                        // every later field.
                        bc.u8
                        bc.u8
                        bean.headPower = bc.u16
                        bean.leftPower = ArithUtil.round(0.01 * PublicUtils.getDouble(bc.u16.toString()), 2)
                        bc.u8
                        bc.u8
                        bean.totalGear = bc.u8
                        _getTransmissionVersionInfoResult.value = MyResult(bean)
                    }
                }

                override fun onFailure(call: ISessionCall<TransmissionVersionInfoResult>, e: Throwable) {
                    _getTransmissionVersionInfoResult.value = MyResult(error = -1)
                }
            })
        }
    }



    /**
     * 获取前后拨档位值信息
     */
    fun getFrontAndRearDerailleurGearValuesInfo(device: DeviceBean, type: Int, startData: Int, datalength: Int) {
        // Sends the request only when already connected; getSessionNotNull handles the
        // disconnected case.
        if(getSessionNotNull(device)){
            DeviceManager.getSession(device.mac)?.run {
                getFrontAndRearDerailleurGearValuesInfo(this, type, startData, datalength)
            }
        }
    }

    /**
     * The parameters pass to the command unchanged, and the reply is parsed only by its length.
     */
    private fun getFrontAndRearDerailleurGearValuesInfo(session: ISession, type: Int, startData: Int, datalength: Int) {
        LogUtils.d(TAG, "获取前后拨档位值信息")
        session.call(CommandManager.getBlCommand().getFrontAndRearDerailleurGearValuesInfo(type, startData, datalength)).run {
            this?.timeout(1000)?.enqueue(object : SessionCallback<GearValuesInfoResult> {
                override fun onSuccess(call: ISessionCall<GearValuesInfoResult>, data: IResp<GearValuesInfoResult>) {
                    data.result?.run {
                        val values = ArrayList<String>()
                        val bc = BufferConverter(this.data)
                        // Reads one 16-bit value per two bytes: a 6-byte reply gives three values,
                        // and an odd trailing byte is ignored. A reply shorter than two bytes
                        // leaves the list empty, which is posted as error -1.
                        for (i in 1..(this.data.size / 2)) {
                            values.add(bc.u16.toString())
                        }
                        if(values.size>0){
                            LogUtils.d(TAG, "获取前后拨档位值信息: " + Gson().toJson(values))
                            _getFrontAndRearDerailleurGearValuesInfoResult.value = MyResult(values)
                        }else{
                            _getFrontAndRearDerailleurGearValuesInfoResult.value = MyResult(error = -1)
                        }
                    }?:kotlin.run {
                        _getFrontAndRearDerailleurGearValuesInfoResult.value = MyResult(error = -1)
                    }
                }

                override fun onFailure(call: ISessionCall<GearValuesInfoResult>, e: Throwable) {
                    _getFrontAndRearDerailleurGearValuesInfoResult.value = MyResult(error = -1)
                }
            })
        }
    }

    /**
     * 上报升级进度监听
     */
    fun upgradeProgressMonitoring(context: Context, device: DeviceBean) {
        LogUtils.i(TAG,"开始-------------------------   上报升级进度条监听")
        // This path only logs the reply; it updates no LiveData.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect()) {
            upgradeProgressMonitoring(session)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey?:"", object : SimpleSessionListener() {
                override fun onReady() {
                    DeviceManager.getSession(device.mac)?.run {
                        upgradeProgressMonitoring(this)
                    }
                    LogUtils.i(TAG,"进行了连接-------------------------   上报升级进度条监听")
                }
            })
        }
    }

    /**
     *上报升级进度监听指令
     */
    private fun upgradeProgressMonitoring(session: ISession) {
        session.call(CommandManager.getBlCommand().upgradeProgressMonitoring()).run {
            this?.timeout(1000)?.enqueue(object : SessionCallback<UpgradeProgressResult> {
                override fun onSuccess(call: ISessionCall<UpgradeProgressResult>, data: IResp<UpgradeProgressResult>) {
                    data.result?.run {
                        LogUtils.d(TAG, "上报升级进度条监听==>")
                    }
                }

                override fun onFailure(call: ISessionCall<UpgradeProgressResult>, e: Throwable) {
                    LogUtils.i(TAG,"异常-------------------------   上报升级进度条监听")
                }
            })
        }
    }

    /**
     * 取消升级命令
     */
    fun cancelUpdateCmd( context: Context,  device: DeviceBean){
        if(getSessionNotNull(device)){
            DeviceManager.getSession(device.mac)?.run {
                cancelUpdateCmd(this)
            }
        }
    }
    private fun cancelUpdateCmd(session: ISession) {
        LogUtils.d(TAG, "取消升级命令")
        // Builds a 16-byte payload. cmd - 0xfff1 evaluates to 1, so byte 0 is 0x01, byte 1 is 0xf2
        // and the rest stay zero.
        val deviceAddress = ByteArray(16)
        var cmd = 0xfff2

        deviceAddress[0] = 0x01
        deviceAddress[cmd-0xfff1] = 0xf2.toByte()
        // Reuses the upgrade command with this payload; a non-null reply posts an empty success
        // and a null reply posts error 0.
        session.call(CommandManager.getBlCommand().upgrade(0x2f2, deviceAddress)).run {
            this?.timeout(3000)?.enqueue(object : SessionCallback<UpgradeResult> {
                override fun onSuccess(call: ISessionCall<UpgradeResult>, data: IResp<UpgradeResult>) {
                    data.result?.run {
                        LogUtils.d(TAG, "升级中断: ")
                        _cancelUpdateCmdResult.value = MyResult("")
                    }?:kotlin.run {
                        _cancelUpdateCmdResult.value = MyResult(error = 0)
                    }
                }

                override fun onFailure(call: ISessionCall<UpgradeResult>, e: Throwable) {

                }
            })
        }
    }

    /**
     * 获取配置 key 接口
     */
    fun getConfigKey(){
        // Repository callbacks are turned straight into LiveData values, and the error message
        // string is passed through.
        repository.getConfigKey(object : OnResultStringListener<ArrayList<ConfigKeyBean>> {
            override fun onSuccess(result: ArrayList<ConfigKeyBean>) {
                _getConfigKeyResult.value = MyStringResult(result)
            }

            override fun onError(msg: String, e: Throwable?) {
                _getConfigKeyResult.value = MyStringResult(error = msg)
            }
        })
    }

    fun testAddRecord(packageName: String, phone: String, email: String, duration: String) {
        // All arguments are forwarded unchanged to the repository.
        repository.testAddRecord(packageName,phone,email,duration,object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _testAddRecordResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _testAddRecordResult.value = MyResult(error = id)
            }

        })
    }

    /**
     * 设备电压转换为电量百分比
     */
    fun batteryToPercent(voltage: Int): String {
        // Maps voltage bands to fixed percentages, checked from the top. A value of 820 or more
        // gives "100", 805 falls in 800..807 and gives "80", 755 gives "40" because there is no 45
        // band, and anything below 690, including negatives, gives "0". The bands run without gaps
        // from 690 upward, so each value matches exactly one branch.
        return if (voltage >= 820) {
            "100"
        } else if (voltage in 816..819) {
            "95"
        } else if (voltage in 812..815) {
            "90"
        } else if (voltage in 808..811) {
            "85"
        } else if (voltage in 800..807) {
            "80"
        } else if (voltage in 792..799) {
            "75"
        } else if (voltage in 780..791) {
            "70"
        } else if (voltage in 776..779) {
            "65"
        } else if (voltage in 770..775) {
            "60"
        } else if (voltage in 766..769) {
            "55"
        } else if (voltage in 760..765) {
            "50"
        } else if (voltage in 750..759) {
            "40"
        } else if (voltage in 746..749) {
            "35"
        } else if (voltage in 740..745) {
            "30"
        } else if (voltage in 736..739) {
            "25"
        } else if (voltage in 730..735) {
            "20"
        } else if (voltage in 710..729) {
            "10"
        } else if (voltage in 690..709) {
            "5"
        } else {
            "0"
        }
    }

}
