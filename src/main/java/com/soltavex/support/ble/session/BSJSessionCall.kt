/*
 * Sends one or more BLE commands over a session and waits for the reply to the first command,
 * resending the whole batch when that wait times out. The chained setters store the session, the
 * dispatcher, the retry count and the timings, so they must be called before execute, enqueue,
 * asyncCall or subscribe. execute runs executeCall synchronously through the dispatcher, while
 * enqueue and asyncCall wrap this call in tasks for the dispatcher's queue. subscribe instead
 * attaches a SubscribeResultCall to the session's response slot for a single command.
 */
package com.soltavex.support.ble.session

import android.util.Log

import com.soltavex.support.ble.core.AsyncCallback
import com.soltavex.support.ble.core.ICommand
import com.soltavex.support.ble.core.IDispatcher
import com.soltavex.support.ble.core.IResp
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.core.ISessionCall
import com.soltavex.support.ble.core.NotifyCallback
import com.soltavex.support.ble.core.SessionCallback
import com.soltavex.support.ble.exception.CommandException
import com.soltavex.support.ble.exception.CommandTimeoutException
import com.soltavex.support.ble.link.LinkGlobalSetting
import com.soltavex.support.ble.utils.HexString

import java.io.IOException

class BSJSessionCall<T>(vararg  val command: ICommand<T>) : ISessionCall<T> {
    private var session: ISession? = null
    private var dispatcher: IDispatcher? = null

    //retry
    private var retryCount = DEFAULT_RETRY
    private var timeout = DEFAULT_TIMEOUT
    private var asynTimeout = DEFAULT_ASYN_TIMEOUT
    private var sendInterval = DEFAULT_SEND_INTERVAL
    private var retryInterval = DEFAULT_RETRY_INTERVAL

    @Volatile
    private var isRunning = false

    override fun session(session: ISession): ISessionCall <T>{
        this.session = session
        return this
    }

    override fun retry(retry: Int): ISessionCall <T>{
        // A negative value is stored as zero, which means one attempt and no retries.
        this.retryCount = if (retry < 0)  0 else retry
        return this
    }

    override fun timeout(timeout: Long): ISessionCall <T>{
        this.timeout = timeout
        return this
    }

    override fun asyncTimeout(timeout: Long): ISessionCall <T>{
        this.asynTimeout = timeout
        return this
    }


    override fun sendInterval(interval: Long): ISessionCall <T>{
        this.sendInterval = interval
        return this
    }

    override fun retryInterval(interval: Long): ISessionCall <T>{
        this.retryInterval = interval
        return this
    }

    override fun subscribe(callback: NotifyCallback<T>) {
        if (session == null) throw IllegalArgumentException("no session")
        if (command.size != 1) throw IllegalArgumentException("command must 1")
        // The response slot is keyed by responseCmd, and falls back to cmd when responseCmd is 0.
        val response = session!!.getResponse(if (command[0].responseCmd == 0) command[0].cmd else command[0].responseCmd)
        response.resultCall =  SubscribeResultCall(this,callback,response)
    }

    override fun asyncCall(callback:AsyncCallback<T> ) {

        if (dispatcher == null) throw  NullPointerException("Dispatcher == null")
        if (command.size != 1) throw IllegalArgumentException("command must 1")
        dispatcher?.enqueue(AsyncCallTask(this, callback))
    }


    override fun execute(): IResp <T>? {
        if (dispatcher == null) throw  NullPointerException("Dispatcher == null")
        return dispatcher!!.execute{ executeCall() }
    }

    override fun enqueue(callback:SessionCallback <T>?) {
        if (dispatcher == null) throw  NullPointerException("Dispatcher == null")
        dispatcher?.enqueue(EnqueueTask(this, callback))
    }

    class Resp<RESULT>( override val result: RESULT?) : IResp <RESULT>


    fun executeCall(): IResp <T>{
        debugLog("===== START SESSION CALL (" + command.contentToString() + ") =====")
        var result: IResp <T>? = null
        val session: ISession? = session
        if (session == null) {
            throw IllegalArgumentException("no session")
        }
        /**
         * hasRetry counts the retries still allowed, so a retryCount of 3 permits up to four sends
         * in total.
         */
        var hasRetry = retryCount
        try {
            while (true) {
                // Every attempt, the first included, waits sendInterval milliseconds first, and
                // retries also wait retryInterval; retryTimes is the number of retries already
                // made.
                Thread.sleep(sendInterval)
                val retryTimes = retryCount - hasRetry
                if (retryTimes > 0) {
                    Thread.sleep(retryInterval)
                    debugLog("** RETRY $retryTimes **")
                }

                // following commands are numbered consecutively after the first one
                var cmd = command[0].cmd
                // Only the first command's response is awaited, and the sends of the following
                // commands return values that are ignored.
                val response = session.send(command[0])
                debugLog("===== send command: " + HexString.valueOf(cmd) + " =====")
                if (command.size > 1) {
                    for (i in 1 until command.size) {
                        // If the first cmd is 0x10 and there are two more commands, they become
                        // 0x11 and 0x12, and they get the same values again on every attempt.
                        cmd++
                        command[i].cmd = cmd
                        session.send(command[i])
                        debugLog("===== send command: " + HexString.valueOf(command[i].cmd) + " =====")
                    }
                }
                // A command marked isNoResponse finishes after a single send with a null result,
                // so it is never retried.
                if (!command[0].isNoResponse) {
                    if (response.await(timeout)) {
                        result = Resp(command[0].onResult(response.result))
                        break
                    } else {
                        debugLog("** TIMEOUT **")
                        // For retryCount 1: the first timeout lowers hasRetry from 1 to 0, and the
                        // second timeout throws.
                        if (hasRetry <= 0) {
                            throw CommandTimeoutException(command[0])
                        }
                        hasRetry--
                    }
                } else {
                    result = Resp<T>(null)
                    break
                }
            }
        } catch (e: IOException) {
            // Only IOException and InterruptedException are wrapped with the first command, and
            // other exceptions pass through unchanged.
            throw CommandException(command[0], e)
        } catch (e: InterruptedException) {
            throw CommandException(command[0], e)
        } finally {
            debugLog("===== END SESSION CALL =====")
            debugLog(" ")
        }
        /**
         * result is set here because the loop exits only through a break that follows its
         * assignment, or else by throwing.
         */
        return result!!
    }


    override fun cancel() {
        isRunning = false
    }

    override fun dispatcher(dispatcher: IDispatcher):ISessionCall <T> {
        this.dispatcher = dispatcher
        return this
    }

    private fun debugLog(message: String) {
        // Nothing is logged unless the global LOG_DATA flag is set.
        if (LinkGlobalSetting.LOG_DATA) {
            Log.d(TAG, message)
        }
    }

    companion object {
        const val TAG = "BSJSessionCall"
        const val DEFAULT_RETRY = 3
        const val DEFAULT_TIMEOUT: Long = 1000
        const val DEFAULT_ASYN_TIMEOUT: Long = 10000
        /**
         * The send and retry intervals are milliseconds, as passed to Thread.sleep.
         */
        const val DEFAULT_SEND_INTERVAL: Long = 10
        const val DEFAULT_RETRY_INTERVAL: Long = 50
    }
}
