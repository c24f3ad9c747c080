package com.obmerix

import android.os.CountDownTimer
import android.util.Log

import com.obmerix.commonutils.utils.SpUtils

import java.net.HttpURLConnection
import java.net.URL

object GoogleGroundingUtils {

    var timer_timer: CountDownTimer? = null
    var curSecond = 0
    private val TAG = "GoogleGroundingUtils"
    /**
     * Counts consecutive ticks for which the isappinforeground flag was false; init does not reset
     * it.
     */
    var backTime = 0
    private var isOpenVpn: Boolean = false


    interface onGoogleGrounding {
        fun onSuccessGoogleTest(isOpenVPN:Boolean)
    }


    fun init(iOnGoogleGrounding: onGoogleGrounding) {
        curSecond = 0
        isOpenVpn = false
        onDestroy();
        timer_timer = object : CountDownTimer(24L * 3600 * 1000, 1000) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {


                val isAppForeground = SpUtils.getBooleanNotSp("isappinforeground")
                // After more than 10 background ticks, curSecond is zeroed on every further
                // background tick, so the next probe and report come 30 and 122 ticks after the
                // app returns.
                if (!isAppForeground) {
                    backTime++
                    if (backTime > 10)
                        curSecond = 0

                } else {
                    backTime = 0
                }

                curSecond++
                if (curSecond % 30 == 0) {
                    pingHttp()
                }

                // Reports fire at ticks 122, 242 and so on, each 2 ticks after a probe starts;
                // tick 2 is excluded so the first report follows a probe.
                if (curSecond % 120 == 2 && curSecond != 2) {

                    iOnGoogleGrounding.onSuccessGoogleTest(isOpenVpn)
                }

            }

        }
        timer_timer?.start()
    }

    fun onDestroy() {
        if (timer_timer != null) {
            timer_timer?.cancel()
            timer_timer = null
        }
    }


    private fun pingHttp() {

        Thread {

            try {

                val url = URL("https://www.google.com.hk")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 2000
                // The response code is read first and the connection is always disconnected, even
                // if reading throws.
                val responseCode = try { connection.responseCode } finally { connection.disconnect() }

                if (responseCode == HttpURLConnection.HTTP_OK)
                    isOpenVpn = true
                else
                    isOpenVpn = false

                Log.i(TAG, "network state：" + isOpenVpn)
            } catch (e: Exception) {
                isOpenVpn = false
                Log.i(TAG, "network state：" + isOpenVpn)
            }

        }.start()

    }


}
