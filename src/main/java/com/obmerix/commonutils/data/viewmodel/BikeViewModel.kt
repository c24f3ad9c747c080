/*
 * Sends configuration and control commands to a Bluetooth bike shifting device and publishes each
 * reply as a MyResult in LiveData for the UI. Each public method first looks up the device's
 * session by MAC in DeviceManager. If the session is connected, it sends at once; otherwise it
 * starts a connection and sends from the listener's onReady. Each private or internal sender
 * builds a command from CommandManager.blCommand, then enqueues the call with a callback. That
 * callback writes into one of the LiveData fields. Some fields are written by both a front and a
 * rear sender, so observers tell replies apart by their content.
 */
package com.obmerix.commonutils.data.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.soltavex.support.ble.core.IResp
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.core.ISessionCall
import com.soltavex.support.ble.core.SessionCallback
import com.soltavex.support.ble.protocol.base.model.BooleanResult
import com.soltavex.support.ble.protocol.bike.model.BLShutdownResult
import com.soltavex.support.ble.protocol.bike.model.DeviceMacResult
import com.soltavex.support.ble.protocol.bike.model.FingerOrderResult
import com.soltavex.support.ble.protocol.bike.model.GearValuesInfoResult
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.session.SimpleSessionListener
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.HexString
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.GearSetResultBean
import com.obmerix.commonutils.utils.ClickUtils
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils

/**
 * Holds one private MutableLiveData per command outcome, each paired with a public property that
 * points to the same object. Observers of the public property therefore see every value the
 * callbacks set. Nothing here keeps the session itself; DeviceManager owns it.
 */
class BikeViewModel : ViewModel() {

    companion object {
        /**
         * Tag for LogUtils calls only; the Log.d calls in the callbacks pass their own literal
         * tags instead.
         */
        private const val TAG = "BikeViewModel"
    }

    /**
     * Rear gear outcome: MyResult carrying the device's isSuccess flag on a reply, MyResult(null,
     * -1) when the call fails.
     */
    private val _setCurrentGearResult = MutableLiveData<MyResult<Boolean>>()
    val setCurrentGearResult: MutableLiveData<MyResult<Boolean>> = _setCurrentGearResult

    /**
     * Front gear outcome, written only by setCurrentFontGearCommand with the same success and -1
     * failure scheme as the rear field.
     */
    private val _setCurrentFontGearResult = MutableLiveData<MyResult<Boolean>>()
    val setCurrentFontGearResult: MutableLiveData<MyResult<Boolean>> = _setCurrentFontGearResult

    /**
     * Shared by the rear and front fine-tune senders. On a reply the first GearSetResultBean
     * argument is 0 for the rear path and 1 for the front path. A failure from either posts
     * MyResult(null, -1).
     */
    private val _fineTuneGearResult = MutableLiveData<MyResult<GearSetResultBean>>()
    val fineTuneGearResult: MutableLiveData<MyResult<GearSetResultBean>> = _fineTuneGearResult

    /**
     * Shared by both protection threshold senders with the same 0 for rear, 1 for front bean
     * scheme as the fine-tune field.
     */
    private val _setProtectionThresholdResult = MutableLiveData<MyResult<GearSetResultBean>>()
    val setProtectionThresholdResult: MutableLiveData<MyResult<GearSetResultBean>> =
        _setProtectionThresholdResult

    /**
     * Written by setTotalGearCommand: the reply's isSuccess, or MyResult(null, -1) on failure.
     */
    private val _setTotalGearResult = MutableLiveData<MyResult<Boolean>>()
    val setTotalGearResult: MutableLiveData<MyResult<Boolean>> = _setTotalGearResult

    /**
     * Written by setGearUpValueCommand for both of its command variants, so one observer sees rear
     * up values and front limits alike.
     */
    private val _setGearUpValueResult = MutableLiveData<MyResult<Boolean>>()
    val setGearUpValueResult: MutableLiveData<MyResult<Boolean>> = _setGearUpValueResult

    /**
     * 切换指拨按钮方向
     */
    private val _switchFingerOrderResult = MutableLiveData<MyResult<Boolean>>()
    /**
     * Written only by switchFingerOrderCommand; the four-key and three-key order changes report
     * through switchFingerOrder2Result instead.
     */
    val switchFingerOrderResult: MutableLiveData<MyResult<Boolean>> = _switchFingerOrderResult

    /**
     * Shutdown outcome is MyResult(true) when a reply with a result arrives. Both a missing result
     * and a failed call post MyResult(null, 0), not the -1 used by most other fields.
     */
    private val _shutdownResult = MutableLiveData<MyResult<Boolean>>()
    val shutdownResult: MutableLiveData<MyResult<Boolean>> = _shutdownResult

    /**
     * Carries the whole FingerOrderResult from the device. It is written by both
     * switchFingerOrder2 and switchFingerOrderOxTwo, so it reflects whichever reply arrived last.
     */
    private val _switchFingerOrder2Result = MutableLiveData<MyResult<FingerOrderResult>>()
    val switchFingerOrder2Result: MutableLiveData<MyResult<FingerOrderResult>> =
        _switchFingerOrder2Result

    /**
     * Set only when a MAC reply with a result arrives. A failed call leaves the previous value in
     * place.
     */
    private val _getDeviceMacResult = MutableLiveData<MyResult<DeviceMacResult>>()
    val getDeviceMacResult: MutableLiveData<MyResult<DeviceMacResult>> = _getDeviceMacResult

    /**
     * True when any result comes back from the MAC update command. MyResult(null, 0) is posted for
     * a null result or a failed call.
     */
    private val _updateDeviceMacResult = MutableLiveData<MyResult<Boolean>>()
    val updateDeviceMacResult: MutableLiveData<MyResult<Boolean>> = _updateDeviceMacResult

    /**
     * Rear lifting outcome: the reply's isSuccess, or MyResult(null, -1) on failure.
     */
    private val _setRearLiftingResult = MutableLiveData<MyResult<Boolean>>()
    val setRearLiftingResult: MutableLiveData<MyResult<Boolean>> = _setRearLiftingResult

    /**
     * Front lifting outcome with the same scheme as the rear lifting field.
     */
    private val _setfrontLiftingResult = MutableLiveData<MyResult<Boolean>>()
    val setfrontLiftingResult: MutableLiveData<MyResult<Boolean>> = _setfrontLiftingResult

    /**
     * Read result of the rear configuration: true only when the byte read from the reply is
     * non-zero. It is false for a zero byte, a null result or a failed call alike.
     */
    private val _backSettingResult = MutableLiveData<MyResult<Boolean>>()
    val backSettingResult: MutableLiveData<MyResult<Boolean>> = _backSettingResult

    /**
     * Write result of the rear configuration: the reply's isSuccess, or false when the result is
     * null or the call fails.
     */
    private val _setBackSettingResult = MutableLiveData<MyResult<Boolean>>()
    val setBackSettingResult: MutableLiveData<MyResult<Boolean>> = _setBackSettingResult

    /**
     * A type of 1 takes the front path and replaces gear with a fixed code: gear 1 becomes 2, and
     * every other gear becomes 5. For example, gear 3 with type 1 sends frontGearChange(5). Any
     * other type sends gear unchanged to the rear command. The context argument is not used.
     */
    fun setCurrentGear(context: Context, device: DeviceBean, gear: Int, type: Int) {
        val session = DeviceManager.getSession(device.mac)
        // This check recurs in every public method. A session that is missing or not connected
        // leads to a fresh connect, and the command is sent only once the listener reports ready.
        if (session != null && session.isConnect) {
            if (type == 1) {
                val frontGear = if (gear == 1) {
                    2
                } else {
                    5
                }
                LogUtils.i(TAG, "---------------------------   执行调整前档位指令，$frontGear")
                setCurrentFontGearCommand(session, frontGear)
            } else {
                setCurrentGearCommand(session, gear)
            }
        } else {
            // The connect call takes the stored MAC and password, with a null typeKey replaced by
            // an empty string. The command travels inside the listener, so it runs only after
            // onReady and never here.
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        // The session is looked up again because the one read before connecting
                        // was null or disconnected. If it is still null, nothing is sent and no
                        // LiveData changes, though the log line below still runs.
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            // Repeats the front mapping from the connected branch, so a gear of 1
                            // yields 2 and anything else yields 5 on this path too.
                            if (type == 1) setCurrentFontGearCommand(session, if (gear == 1) 2 else 5)
                            else setCurrentGearCommand(session, gear)
                        }
                        LogUtils.i(TAG, "---------------------------   执行调整后档位指令")
                    }
                })
        }
    }

    /**
     * Sends the rear gear command on an already open session. If session.call returns null, the
     * safe-call chain enqueues nothing and no callback ever runs. The timeout value 1000 is
     * applied to every call in this class that sets one.
     */
    internal fun setCurrentGearCommand(session: ISession, gear: Int) {
        session.call(CommandManager.blCommand.setCurrentGear(gear))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    // When the reply carries no result, let skips the block, so observers keep
                    // whatever value was there before.
                    data.result?.let {
                        _setCurrentGearResult.value = MyResult(it.isSuccess)
                        Log.d("修改后档成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    // A failed call posts no value with the code -1, which observers can use to
                    // tell failure from a false reply.
                    _setCurrentGearResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * Sends the already mapped front gear code (2 or 5 when called from setCurrentGear) and
     * reports through the front gear field, not the rear one.
     */
    private fun setCurrentFontGearCommand(session: ISession, gear: Int) {
        LogUtils.i(TAG, "---------------------------   前拨档位设置")
        session.call(CommandManager.blCommand.frontGearChange(gear))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    data.result?.let {
                        _setCurrentFontGearResult.value = MyResult(it.isSuccess)
                        LogUtils.i(TAG, "---------------------------   修改前档成功" + it.isSuccess)
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _setCurrentFontGearResult.value= MyResult(null, -1)
                    LogUtils.i(TAG, "---------------------------   前拨档位设置onFailure")
                }
            })
    }

    /**
     * 微调档位调整
     */
    fun fineTuneGear(context: Context, device: DeviceBean, type: Int, direction: Int) {
        // Type 1 routes direction to the front fine-tune command, and any other type routes it to
        // the rear command. Direction is forwarded unchanged in both cases. The context argument
        // is not used.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            if (type == 1) {
                fontFineTuneGearCommand(session, direction)
            } else {
                fineTuneGearCommand(session, direction)
            }
        } else {
            DeviceManager.connect(device.mac, device.password,device.typeKey ?: "",
                    object : SimpleSessionListener() {
                        override fun onReady() {
                            val session = DeviceManager.getSession(device.mac)
                            if (session != null) {
                                if (type == 1) {
                                    fontFineTuneGearCommand(session, direction)
                                } else {
                                    fineTuneGearCommand(session, direction)
                                }
                            }
                            LogUtils.i(TAG, "---------------------------   执行微调档位指令")
                        }
                    })
        }
    }

    /**
     * Any non-null result posts GearSetResultBean(0, true); the reply's isSuccess is only logged,
     * not copied into the bean. The 0 marks the rear path in the shared fine-tune field.
     */
    internal fun fineTuneGearCommand(session: ISession, direction: Int) {
        session.call(CommandManager.blCommand.fineTuneGear(direction))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    data.result?.let {
                        _fineTuneGearResult.value= MyResult(
                            GearSetResultBean(
                                0,
                                true
                            )
                        )
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _fineTuneGearResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * Front counterpart of the rear fine-tune sender. It posts GearSetResultBean(1, true) into the
     * same field, so an observer reads 1 to know the front command answered.
     */
    internal fun fontFineTuneGearCommand(session: ISession, direction: Int) {
        session.call(CommandManager.blCommand.fineTuneFrontGear(direction))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    data.result?.let {
                        _fineTuneGearResult.value= MyResult(
                            GearSetResultBean(
                                1,
                                true
                            )
                        )
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _fineTuneGearResult.value= MyResult(null, -1)
                }
            })
    }

    //设置档位保护值
    fun setProtectionThreshold(device: DeviceBean, type: Int, threshold:Int) {
        // Same routing rule as fineTuneGear: type 1 sends the front threshold, and any other type
        // sends the rear one. The threshold is passed unchanged.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            if (type == 1) {
                setFontProtectionThresholdCommand(session, threshold)
            } else {
                setProtectionThresholdCommand(session, threshold)
            }
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            if (type == 1) setFontProtectionThresholdCommand(session, threshold)
                            else setProtectionThresholdCommand(session, threshold)
                        }
                        LogUtils.i(TAG, "---------------------------   执行微调档位指令")
                    }
                })
        }
    }

    /**
     * Rear threshold sender. A non-null result posts GearSetResultBean(0, true) whatever isSuccess
     * holds, and a failure posts MyResult(null, -1).
     */
    internal fun setProtectionThresholdCommand(session: ISession, threshold: Int) {
        session.call(CommandManager.blCommand.setProtectionThreshold(threshold))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    data.result?.let {
                        _setProtectionThresholdResult.value= MyResult(
                            GearSetResultBean(
                                0,
                                true
                            )
                        )
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _setProtectionThresholdResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * Front threshold sender that writes GearSetResultBean(1, true) into the same field as the
     * rear one.
     */
    private fun setFontProtectionThresholdCommand(session: ISession, threshold: Int) {
        session.call(CommandManager.blCommand.setFrontProtectionThreshold(threshold))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(call: ISessionCall<BooleanResult>, data: IResp<BooleanResult>) {
                    data.result?.let {
                        _setProtectionThresholdResult.value= MyResult(
                            GearSetResultBean(
                                1,
                                true
                            )
                        )
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _setProtectionThresholdResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * 配置后拨最大档位值
     * @param device DeviceBean
     * @param gear Int
     */
    fun setTotalGear(device: DeviceBean, gear: Int) {
        // Rear-only setting: gear goes unchanged to setTotalGearCommand on either the connected or
        // the freshly connected path.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            setTotalGearCommand(session, gear)
        } else {
            DeviceManager.connect(device.mac, device.password,device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            setTotalGearCommand(session, gear)
                        }
                        LogUtils.i(TAG, "---------------------------   执行微调档位指令")
                    }
                })
        }
    }

    /**
     * The reply's isSuccess is copied as is, so a device refusal shows as false rather than as a
     * failure code.
     */
    internal fun setTotalGearCommand(session: ISession, gear: Int) {
        session.call(CommandManager.blCommand.setTotalGear(gear))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BooleanResult>,
                    data: IResp<BooleanResult>
                ) {
                    data.result?.let {
                        _setTotalGearResult.value= MyResult(it.isSuccess)
                        Log.d("修改成功最大档位值", "${it.isSuccess}" + " :" + gear)
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _setTotalGearResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * 设置档位换档上行值
     * @param device DeviceBean
     * @param gear Int
     * @param gearValue Int
     */
    fun setGearUpValue(device: DeviceBean, gear: Int, gearValue: Int, currentGearType: Int) {
        // currentGearType is not checked here; it is forwarded so that setGearUpValueCommand can
        // choose which command to build.
        LogUtils.i(TAG, "---------------------------   设置档位上行值$gear : $gearValue")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            setGearUpValueCommand(session, gear, gearValue, currentGearType)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            setGearUpValueCommand(session, gear, gearValue, currentGearType)
                        }
                    }
                })
        }
    }

    internal fun setGearUpValueCommand(
        session: ISession,
        gear: Int,
        gearValue: Int,
        currentGearType: Int
    ) {
        // 0 发送后拨上行值，其余发送前拨档位限值
        if (currentGearType == 0) {
            // The if/else is an expression yielding a call from either branch, so one timeout and
            // enqueue chain serves both. For example, currentGearType 0 sends setGearUpValue(gear,
            // gearValue), while 1 or any other value sends setFrontGearLimit(gear, gearValue).
            // Both branches report into setGearUpValueResult.
            session.call(CommandManager.blCommand.setGearUpValue(gear, gearValue))
        } else {
            session.call(
                CommandManager.blCommand.setFrontGearLimit(
                    gear,
                    gearValue
                )
            )
        }?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BooleanResult>,
                    data: IResp<BooleanResult>
                ) {
                    data.result?.let {
                        _setGearUpValueResult.value= MyResult(it.isSuccess)
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _setGearUpValueResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * 切换指拨按钮方向
     * @param device DeviceBean
     */
    fun switchFingerOrder(device: DeviceBean, order: Int) {
        // The order value is passed unchanged to the device command; replies land in
        // switchFingerOrderResult.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            switchFingerOrderCommand(session, order)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            switchFingerOrderCommand(session, order)
                        }
                        LogUtils.i(TAG, "---------------------------   切换指拨按钮方向")
                    }
                })
        }
    }

    /**
     * Copies isSuccess from the reply. A failure posts MyResult(null, -1).
     */
    internal fun switchFingerOrderCommand(session: ISession, order: Int) {
        session.call(CommandManager.blCommand.switchFingerOrder(order))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BooleanResult>,
                    data: IResp<BooleanResult>
                ) {
                    data.result?.let {
                        _switchFingerOrderResult.value= MyResult(it.isSuccess)
                        Log.d("修改成功", "${it.isSuccess}")
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                    _switchFingerOrderResult.value= MyResult(null, -1)
                }
            })
    }

    /**
     * Shares its name with the private overload below, which takes a session instead of a device.
     */
    fun setBackDialSleep(device: DeviceBean, isSleep: Boolean) {
        LogUtils.i(TAG, "---------------------------   后拨是否休眠${isSleep}")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            setBackDialSleep(session, isSleep)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            setBackDialSleep(session, isSleep)
                        }
                    }
                })
        }
    }

    private fun setBackDialSleep(session: ISession, isSleep: Boolean) {
        //命令：0休眠，1开启（非休眠状态）
        val sleep: Int = if (isSleep) {
            0
        } else {
            1
        }
        session.call(CommandManager.blCommand.backDialSleep(sleep))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BooleanResult>,
                    data: IResp<BooleanResult>
                ) {
                    // The result is only logged. Neither this branch nor onFailure updates any
                    // LiveData, so callers get no feedback from this command.
                    data.result?.let {
                        Log.d("后拨休眠成功的模式：", isSleep.toString())
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                }
            })
    }


    /**
     *  后拨连续换档
     */
    fun rearShifting(device: DeviceBean, type: Int) {
        // The type value goes unchanged to the rear shifting command.
        LogUtils.i(TAG, "---------------------------   后拨连续换档位$type")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            rearShifting(session, type)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            rearShifting(session, type)
                        }
                    }
                })
        }
    }

    /**
     * Like the sleep command, this reports nothing to observers: success is only logged and
     * failure is ignored.
     */
    private fun rearShifting(session: ISession, type: Int) {
        session.call(CommandManager.blCommand.rearShifting(type))?.timeout(1000)?.enqueue(
            object : SessionCallback<BooleanResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BooleanResult>,
                    data: IResp<BooleanResult>
                ) {
                    data.result?.let {
                        Log.d("后拨连续换档位成功：", type.toString())
                    }
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                }
            })
    }


    /**
     *  设备关机
     */
    fun shutdown(device: DeviceBean) {
        // Uses the same connect-then-send pattern; the outcome appears in shutdownResult.
        LogUtils.i(TAG, "---------------------------   设备关机")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            shutdown(session)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            shutdown(session)
                        }
                    }
                })
        }
    }

    private fun shutdown(session: ISession) {
        session.call(CommandManager.blCommand.shutdown())?.timeout(1000)?.enqueue(
            object : SessionCallback<BLShutdownResult> {
                @SuppressLint("TimberArgCount")
                override fun onSuccess(
                    call: ISessionCall<BLShutdownResult>,
                    data: IResp<BLShutdownResult>
                ) {
                    // The return inside let exits onSuccess itself. Without it, the line after the
                    // block would overwrite the true value with a failure.
                    data.result?.let {
                        Log.d("设备关机：成功", "")
                        _shutdownResult.value= MyResult(true)
                        return
                    }
                    // Reached only when the reply has no result, which posts the same
                    // MyResult(null, 0) as a failed call.
                    _shutdownResult.value= MyResult(null, 0)
                }

                @SuppressLint("TimberArgCount")
                override fun onFailure(call: ISessionCall<BLShutdownResult>, e: Throwable) {
                    _shutdownResult.value= MyResult(null, 0)
                }
            })
    }

    /**
     * 切换指拨按钮顺字
     */
    fun switchFingerOrder2(device: DeviceBean, abKey: Int, aKey: Int, cKey: Int) {
        // Forwards the three key values in the order abKey, aKey, cKey; the reply is published
        // through switchFingerOrder2Result.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            switchFingerOrder2(session, abKey, aKey, cKey)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            switchFingerOrder2(session, abKey, aKey, cKey)
                        }
                        LogUtils.i(TAG, "---------------------------   切换指拨按键顺字")
                    }
                })
        }
    }

    private fun switchFingerOrder2(session: ISession, abKey: Int, aKey: Int, cKey: Int) {
        session.call(CommandManager.blCommand.switchFingerOrder2(abKey, aKey, cKey))?.timeout(1000)
            ?.enqueue(
                object : SessionCallback<FingerOrderResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<FingerOrderResult>,
                        data: IResp<FingerOrderResult>
                    ) {
                        data.result?.let {
                            // Posts the full FingerOrderResult so observers see the order the
                            // device reports back, not just a success flag.
                            _switchFingerOrder2Result.value= MyResult(it)
                            Log.d("切换指拨按键顺字 ：", "成功")
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(
                        call: ISessionCall<FingerOrderResult>,
                        e: Throwable
                    ) {
                        _switchFingerOrder2Result.value= MyResult(null, -1)
                    }
                })
    }

    /**
     * 切换指拨按钮OX版
     */
    fun switchFingerOrderOxTwo(device: DeviceBean, abKey: Int, aKey: Int, cKey: Int, bKey: Int) {
        // Adds bKey as a fourth value after abKey, aKey and cKey, and reports into the same field
        // as the three-key variant.
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            switchFingerOrderOxTwo(session, abKey, aKey, cKey, bKey)
        } else {
            DeviceManager.connect(device.mac, device.password,device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            switchFingerOrderOxTwo(session, abKey, aKey, cKey, bKey)
                        }
                        LogUtils.i(TAG, "---------------------------   切换指拨按键顺字")
                    }
                })
        }
    }

    private fun switchFingerOrderOxTwo(
        session: ISession,
        abKey: Int,
        aKey: Int,
        cKey: Int,
        bKey: Int
    ) {
        session.call(CommandManager.blCommand.switchFingerOrderOXTwo(abKey, aKey, cKey, bKey))
            ?.timeout(1000)?.enqueue(
                object : SessionCallback<FingerOrderResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<FingerOrderResult>,
                        data: IResp<FingerOrderResult>
                    ) {
                        data.result?.let {
                            _switchFingerOrder2Result.value= MyResult(it)
                            // Gson only serialises the result into the log line; a new Gson
                            // instance is built for each reply.
                            Log.d("切换指拨按键顺字 ：", "成功" + Gson().toJson(it))
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(
                        call: ISessionCall<FingerOrderResult>,
                        e: Throwable
                    ) {
                        _switchFingerOrder2Result.value= MyResult(null, -1)
                    }
                }
            )
    }

    /**
     * 后拨升降档
     */
    fun rearLifting(device: DeviceBean, isLifting: Boolean) {
        // If ClickUtils.isFastClick(75, "rearlifting") returns true, the request is dropped before
        // any session lookup or connect. This method is the only one with such a guard.
        if (ClickUtils.isFastClick(75, "rearlifting")) {
            return
        }
        LogUtils.i(TAG, "---------------------------   后拨升降档命令")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            rearLifting(session, isLifting)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            rearLifting(session, isLifting)
                        }
                    }
                })
        }
    }

    private fun rearLifting(session: ISession, isLifting: Boolean) {
        // Despite its name, the variable holds an Int: isLifting true sends 1 and false sends 2.
        val boolean = if (isLifting) {
            1
        } else {
            2
        }
        session.call(CommandManager.blCommand.rearLifting(boolean))?.timeout(1000)
            ?.enqueue(
                object : SessionCallback<BooleanResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<BooleanResult>,
                        data: IResp<BooleanResult>
                    ) {
                        data.result?.let {
                            _setRearLiftingResult.value= MyResult(it.isSuccess)
                            Log.d("后拨升降档成功", "${it.isSuccess}")
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                        _setRearLiftingResult.value= MyResult(null, -1)
                    }
                })
    }

    /**
     * 前拨升降档
     * @param device DeviceBean
     */
    fun frontLifting(device: DeviceBean, isLifting: Boolean) {
        LogUtils.i(TAG, "---------------------------   前拨升降档")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            frontLifting(session, isLifting)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            frontLifting(session, isLifting)
                        }
                    }
                })
        }
    }

    private fun frontLifting(session: ISession, isLifting: Boolean) {
        // Same mapping as the rear lifting command: true becomes 1 and false becomes 2.
        val int = if (isLifting) {
            1
        } else {
            2
        }
        session.call(CommandManager.blCommand.frontLifting(int))?.timeout(1000)
            ?.enqueue(
                object : SessionCallback<BooleanResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<BooleanResult>,
                        data: IResp<BooleanResult>
                    ) {
                        data.result?.let {
                            _setfrontLiftingResult.value= MyResult(it.isSuccess)
                            Log.d("前拨升降档成功", "${it.isSuccess}")
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                        _setfrontLiftingResult.value= MyResult(null, -1)
                    }
                })
    }

    /**
     * 获取设备MAC地址
     * @param device DeviceBean
     * @param deviceType Int
     */
    fun getDeviceMac(device: DeviceBean, deviceType: Int) {
        // deviceType goes unchanged to the command and is written into the log before the session
        // lookup.
        LogUtils.i(TAG, "---------------------------   获取设备MAC地址$deviceType")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            getDeviceMac(session, deviceType)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            getDeviceMac(session, deviceType)
                        }
                    }
                })
        }
    }

    private fun getDeviceMac(session: ISession, deviceType: Int) {
        session.call(CommandManager.blCommand.getDeviceMac(deviceType))?.timeout(1000)
            ?.enqueue(
                object : SessionCallback<DeviceMacResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<DeviceMacResult>,
                        data: IResp<DeviceMacResult>
                    ) {
                        // A reply without a result posts nothing, and onFailure below is empty, so
                        // observers see a value only on a complete reply.
                        data.result?.let {
                            Log.d("获取设备MAC地址：", "${it}")
                            _getDeviceMacResult.value= MyResult(it)
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(call: ISessionCall<DeviceMacResult>, e: Throwable) {}
                })
    }

    /**
     * 更换设备MAC地址
     * @param device DeviceBean
     * @param deviceType Int
     * @param mac String
     */
    fun updateDeviceMac(device: DeviceBean, deviceType: Int, mac: String) {
        // The MAC string here is the new address; the session is still found by the old
        // device.mac.
        LogUtils.i(TAG, "---------------------------   更换设备MAC地址$deviceType：$mac")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            updateDeviceMac(session, deviceType, mac)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            updateDeviceMac(session, deviceType, mac)
                        }
                    }
                })
        }
    }

    private fun updateDeviceMac(session: ISession, deviceType: Int, mac: String) {
        session.call(
            CommandManager.blCommand.updateDeviceMac(
                deviceType,
                HexString.toBytes(mac, ":")
            )
        )
            ?.timeout(1000)?.enqueue(
                object : SessionCallback<BooleanResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<BooleanResult>,
                        data: IResp<BooleanResult>
                    ) {
                        // apply runs even when the result is null, unlike let in the other
                        // callbacks. This lets the null case post MyResult(null, 0). Any non-null
                        // result posts true without checking its isSuccess.
                        data.result.apply {
                            Log.d("更换设备MAC地址：", "${this.toString()}")
                            if (this != null) {
                                _updateDeviceMacResult.value= MyResult(true)
                            } else {
                                _updateDeviceMacResult.value= MyResult(null, 0)
                            }
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(call: ISessionCall<BooleanResult>, e: Throwable) {
                        _updateDeviceMacResult.value= MyResult(null, 0)
                    }
                }
            )
    }


    /**
     * 获取后拨功能配置指令
     */
    fun backSetting(device: DeviceBean) {
        // Reads the rear configuration from the device; the answer arrives in backSettingResult.
        LogUtils.i(TAG, "---------------------------   获取后拨功能配置指令")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            backSetting(session)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            backSetting(session)
                        }
                    }
                })
        }
    }

    /**
     * Public overload that reads the configuration with an open session. It calls enqueue directly
     * without setting a timeout.
     */
    fun backSetting(session: ISession) {
        session.call(CommandManager.blCommand.backSetting())
            .enqueue(
                object : SessionCallback<GearValuesInfoResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<GearValuesInfoResult>,
                        data: IResp<GearValuesInfoResult>
                    ) {
                        val result = data.result
                        if (result != null) {
                            // The u8 value read from result.data decides the answer: 0 posts false
                            // and any other value, such as 1, posts true. The full data array is
                            // also logged via PublicUtils.toString.
                            BufferConverter(result.data).u8.apply {
                                LogUtils.d(
                                    TAG,
                                    "获取后拨功能配置指令: ${PublicUtils.toString(result.data)}" + this
                                )
                                if (this != 0) {
                                    _backSettingResult.value= MyResult(true)
                                } else {
                                    _backSettingResult.value= MyResult(false)
                                }
                            }
                        } else {
                            // A missing result posts false, the same value as a zero byte or a
                            // failed call.
                            _backSettingResult.value= MyResult(false)
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(
                        call: ISessionCall<GearValuesInfoResult>,
                        e: Throwable
                    ) {
                        _backSettingResult.value= MyResult(false)
                    }
                })
    }

    /**
     * 后拨功能配置指令
     */
    fun backSetting(device: DeviceBean, isOpenProtect: Boolean) {
        // Writes the rear protection flag, reporting through setBackSettingResult rather than
        // backSettingResult.
        LogUtils.i(TAG, "---------------------------   后拨功能配置指令")
        val session = DeviceManager.getSession(device.mac)
        if (session != null && session.isConnect) {
            backSetting(session, isOpenProtect)
        } else {
            DeviceManager.connect(device.mac, device.password, device.typeKey ?: "",
                object : SimpleSessionListener() {
                    override fun onReady() {
                        val session = DeviceManager.getSession(device.mac)
                        if (session != null) {
                            backSetting(session, isOpenProtect)
                        }
                    }
                })
        }
    }

    fun backSetting(session: ISession, isOpenProtect: Boolean) {
        // The flag becomes 1 when isOpenProtect is true and 0 otherwise. It is sent with a new
        // seven-byte array whose bytes are all zero.
        session.call(CommandManager.blCommand.backSetting(if (isOpenProtect) 1 else 0, ByteArray(7)))
            .enqueue(
                object : SessionCallback<BooleanResult> {
                    @SuppressLint("TimberArgCount")
                    override fun onSuccess(
                        call: ISessionCall<BooleanResult>,
                        data: IResp<BooleanResult>
                    ) {
                        val result = data.result
                        if (result != null) {
                            LogUtils.d(
                                TAG,
                                "后拨功能配置指令: ${result.isSuccess}"
                            )
                            // Passes isSuccess through as a plain Boolean; the null-result branch
                            // and onFailure post false as well.
                            if (result.isSuccess) {
                                _setBackSettingResult.value= MyResult(true)
                            } else {
                                _setBackSettingResult.value= MyResult(false)
                            }
                        } else {
                            _setBackSettingResult.value= MyResult(false)
                        }
                    }

                    @SuppressLint("TimberArgCount")
                    override fun onFailure(
                        call: ISessionCall<BooleanResult>,
                        e: Throwable
                    ) {
                        _setBackSettingResult.value= MyResult(false)
                    }
                }
            )
    }
}
