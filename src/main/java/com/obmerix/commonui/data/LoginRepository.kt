/*
 * Sends account requests to the remote Api: verification codes, code checks, registration,
 * password reset and login. Each request builds a string map of form fields, enqueues a Retrofit
 * call through MyCallBack, and passes the JSON reply to one of three private handlers. handlerCode
 * serves the code requests, handlerData serves registration and reset, and loginResult serves the
 * three login variants. Each handler turns server status codes into OnResultListener success or
 * string-resource errors, and passes unlisted codes to ExceptionHandler. Only loginResult touches
 * shared state: it stores the parsed LoginBean through AccountManagement before notifying the
 * listener. countdown stands apart and runs a one-minute timer with one-second ticks.
 */
package com.obmerix.commonui.data

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import com.google.gson.Gson
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.Api
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnCountdownListener
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.network.bean.LoginBean
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.CalendarUtils
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.ride.push.PushUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Holds only the Context, which every request hands to MyCallBack and ExceptionHandler. Each
 * public method creates a fresh Api proxy and reports through its listener asynchronously, so
 * calls return before any result exists.
 */
class LoginRepository(private val context: Context) {

    companion object{
        /**
         * Used both as the log tag and as the tag passed to ExceptionHandler for unhandled status
         * codes.
         */
        private const val TAG = "LoginRepository"
    }

    /**
     *  获得短信验证码
     */
    fun getPhoneCode(phone: String, phoneCode: String, type: String, listener: OnResultListener<Int>) {
        // The phone number is AES-encrypted with AESUtil.PHONE_KEY, while phoneCode and type pass
        // as given; type is also sent as a separate argument to Api.getPhoneCode.
        val map: MutableMap<String, String> = HashMap()
        map["industryId"] = "1"
        map["phone"] = AESUtil.aesEncrypt(phone, AESUtil.PHONE_KEY)
        map["phoneCode"] = phoneCode
        map["type"] = type
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getPhoneCode(type, map)
        // Only the successful-reply path is overridden, so the listener is reached only through
        // handlerCode; transport failures are left to MyCallBack.
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获得短信验证码 $jsonObject")
                handlerCode(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 获得邮箱验证码
     */
    fun getEmailCode(email: String, phoneCode: String, type: String, listener: OnResultListener<Int>) {
        val map: MutableMap<String, String> = HashMap()
        map["industryId"] = "1"
        // The email is encrypted with the same PHONE_KEY that getPhoneCode uses for phone numbers.
        map["email"] = AESUtil.aesEncrypt(email, AESUtil.PHONE_KEY)
        map["phoneCode"] = phoneCode
        map["type"] = type
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getEmailCode(type, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获得邮箱验证码 $jsonObject")
                handlerCode(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * Reply handler shared by both code requests. Code 200 with data 1 reports success with the
     * fixed value 5 rather than data; 202, 203 and 205 map to specific string resources; any other
     * code goes to ExceptionHandler without calling the listener. Example: {"code":205} yields
     * onError(log_in_register_max_message_count).
     */
    private fun handlerCode(jsonObject: JSONObject, listener: OnResultListener<Int>) {
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val data = jsonObject.getInt("data")
                    if (data == 1) listener.onSuccess(5)
                    else listener.onError(R.string.log_in_register_fail_to_get, null)
                }
                202 -> listener.onError(R.string.log_in_forget_the_password_account_not_exist, null)
                203 -> listener.onError(R.string.log_in_register_user_exists, null)
                205 -> listener.onError(R.string.log_in_register_max_message_count, null)
                else -> ExceptionHandler.onFailure(context, code, TAG)
            }
        } catch (e: JSONException) {
            // A missing or non-integer "code" or "data" field ends here: the trace is printed and
            // the listener receives no callback at all.
            e.printStackTrace()
        }
    }

    /**
     * 校验验证码是否有效
     */
    fun checkCode(account: String, code: String, listener: OnResultListener<Int>) {
        val map: MutableMap<String, String> = HashMap()
        if (account.contains("@")) {
            map["email"] = account
        } else {
            map["phone"] = account
        }
        map["code"] = code
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .checkCode(map)
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "校验验证码是否有效 $jsonObject")
                try {
                    // This local code shadows the method's code parameter, so ExceptionHandler
                    // receives the server status, not the entered verification code.
                    when (val code = jsonObject.getInt("code")) {
                        200 -> {
                            val data = jsonObject.getInt("data")
                            if (data == 1) listener.onSuccess(data)
                            else listener.onError(R.string.public_module_the_validation_code_is_expired_or_invalid, null)
                        }
                        // An explicit 204 and a 200 whose data is not 1 both surface the same
                        // expired-or-invalid message.
                        204 -> listener.onError(R.string.public_module_the_validation_code_is_expired_or_invalid,null)
                        else -> ExceptionHandler.onFailure(this@LoginRepository.context, code, TAG)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 邮箱注册
     */
    fun emailRegister(
        code: String,
        email: String,
        password: String,
        nickname: String,
        avatar: String,
        phoneCode: String,
        gender: String,
        birthday: String,
        listener: OnResultListener<Int>
    ) {
        val map: MutableMap<String, String> = HashMap()
        map["email"] = email
        // The password is sent as its MD5 digest from PublicUtils, and an empty string is sent if
        // that helper returns null.
        map["password"] = PublicUtils.md5(password)?:""
        // Optional profile fields are added only when non-empty, so an empty nickname, gender,
        // birthday or avatar leaves the key out instead of sending "".
        if (!TextUtils.isEmpty(nickname)) {
            map["nickname"] = nickname
        }
        if (!TextUtils.isEmpty(gender)) {
            map["gender"] = gender
        }
        if (!TextUtils.isEmpty(birthday)) {
            map["birthday"] = birthday
        }
        if (!TextUtils.isEmpty(avatar)) {
            map["avatar"] = avatar
        }
        // deviceType and appType are fixed literals, and locale is the default language code such
        // as "en". The push token is included only when PushUtils returns a non-empty one.
        map["deviceType"] = "1"
        val token: String = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(token)) {
            map["deviceToken"] = token
        }
        map["deviceUUID"] = PublicUtils.getUniqueId(context)?:""
        val locale = Locale.getDefault().language
        map["locale"] = locale
        map["appType"] = "2"
        // Unlike login, registration always sends phoneCode, even when it is empty.
        map["phoneCode"] = phoneCode
        // The verification code goes to Api as a separate argument rather than in the form map.
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .emailRegister(code, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱注册 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     *  邮箱重置密码
     */
    fun emailResetPassword(code: String, email: String, password: String, listener: OnResultListener<Int>) {
        // Reset sends only the account and the hashed new password; the verification code travels
        // separately to Api.emailResetPassword.
        val map: MutableMap<String, String> = HashMap()
        map["email"] = email
        map["password"] = PublicUtils.md5(password)?:""
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .emailResetPassword(code, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱重置密码 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 手机注册
     */
    fun phoneRegister(
        code: String,
        phone: String,
        password: String,
        nickname: String,
        avatar: String,
        phoneCode: String,
        gender: String,
        birthday: String,
        listener: OnResultListener<Int>
    ) {
        // Mirrors emailRegister field for field, with phone in place of email, and the reply goes
        // through the same handlerData.
        val map: MutableMap<String, String> = HashMap()
        map["phone"] = phone
        map["password"] = PublicUtils.md5(password)?:""
        if (!TextUtils.isEmpty(nickname)) {
            map["nickname"] = nickname
        }
        if (!TextUtils.isEmpty(gender)) {
            map["gender"] = gender
        }
        if (!TextUtils.isEmpty(birthday)) {
            map["birthday"] = birthday
        }
        if (!TextUtils.isEmpty(avatar)) {
            map["avatar"] = avatar
        }

        map["deviceType"] = "1"
        val token: String = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(token)) {
            map["deviceToken"] = token
        }
        map["deviceUUID"] = PublicUtils.getUniqueId(context)?:""
        val locale = Locale.getDefault().language
        map["locale"] = locale
        map["appType"] = "2"
        map["phoneCode"] = phoneCode
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .phoneRegister(code, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机注册 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 手机重置密码
     */
    fun phoneResetPassword(code: String, phone: String, password: String, listener: OnResultListener<Int>) {
        val map: MutableMap<String, String> = HashMap()
        map["phone"] = phone
        map["password"] = PublicUtils.md5(password)?:""
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .phoneResetPassword(code, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机重置密码 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * Shared by registration and both resets. Only code 200 with data 1 succeeds, passing 1 to the
     * listener. A 200 with other data gives the unknown-error string from the commonui R rather
     * than the imported commonutils R, and every other code goes to ExceptionHandler.
     */
    private fun handlerData(jsonObject: JSONObject, listener: OnResultListener<Int>) {
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val data = jsonObject.getInt("data")
                    if (data == 1) listener.onSuccess(data)
                    else listener.onError(com.obmerix.commonui.R.string.public_module_unknown_error, null)
                }
                else -> ExceptionHandler.onFailure(context, code, TAG)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 账号密码登录
     */
    fun login(
        account: String,
        password: String,
        phoneCode: String,
        listener: OnResultListener<LoginBean>
    ) {
        val map: MutableMap<String, String> = HashMap()
        map["account"] = account
        map["password"] = PublicUtils.md5(password)?:""
        // timeZone is whatever CalendarUtils.getTimeZone() returns, converted with toString().
        map["timeZone"] = CalendarUtils.getTimeZone().toString()
        map["deviceType"] = "1"
        val token = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(token)) {
            map["deviceToken"] = token
        }
        map["deviceUUID"] = PublicUtils.getUniqueId(context)?:""
        val locale = Locale.getDefault().language
        map["locale"] = locale
        map["appType"] = "2"
        // phoneCode is optional here and is omitted when empty.
        if (!TextUtils.isEmpty(phoneCode)) {
            map["phoneCode"] = phoneCode
        }
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .login(map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "账号密码登录 $jsonObject")
                loginResult(listener, jsonObject)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 手机验证码登录
     */
    fun loginSmsPhone(account: String, code: String, listener: OnResultListener<LoginBean>) {
        // The account is not in this map; it is passed to Api.loginSmsPhone as its own argument,
        // whereas loginSmsEmail puts it in the map as "email".
        val map: MutableMap<String, String> = HashMap()
        map["code"] = code
        val token = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(token)) {
            map["deviceToken"] = token
        }
        map["timeZone"] = CalendarUtils.getTimeZone().toString()
        map["deviceType"] = "1"
        map["deviceUUID"] = PublicUtils.getUniqueId(context)?:""
        val locale = Locale.getDefault().language
        map["locale"] = locale
        map["appType"] = "2"
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .loginSmsPhone(account, map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机验证码登录 $jsonObject")
                loginResult(listener, jsonObject)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * 邮箱验证码登录
     */
    fun loginSmsEmail(account: String, code: String, listener: OnResultListener<LoginBean>) {
        val map: MutableMap<String, String> = HashMap()
        // The email goes in unencrypted, keyed "email", and the reply is handled by the same
        // loginResult as the other logins.
        map["email"] = account
        map["code"] = code
        val token = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(token)) {
            map["deviceToken"] = token
        }
        map["timeZone"] = CalendarUtils.getTimeZone().toString()
        map["deviceType"] = "1"
        map["deviceUUID"] = PublicUtils.getUniqueId(context)?:""
        val locale = Locale.getDefault().language
        map["locale"] = locale
        map["appType"] = "2"
        val call = RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .loginSmsEmail(map)
        call.enqueue(object : MyCallBack(context){
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱验证码登录 $jsonObject")
                loginResult(listener, jsonObject)
            }
        }.isShow(true, isShow = true))
    }

    /**
     * Code 200 parses the "data" object into LoginBean with Gson and saves it through
     * AccountManagement before onSuccess, so a listener already sees the stored login info. Code
     * 202 gives the account-error string, and other codes go to ExceptionHandler.
     */
    private fun loginResult(
        listener: OnResultListener<LoginBean>, jsonObject: JSONObject
    ) {
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    // getJSONObject throws JSONException when "data" is absent or not an object;
                    // nothing is then saved and the listener is not called.
                    val data = jsonObject.getJSONObject("data").toString()
                    val loginBean = Gson().fromJson(data, LoginBean::class.java)
                    AccountManagement.saveLoginInfo(loginBean)
                    listener.onSuccess(loginBean)
                }
                202 -> listener.onError(R.string.log_in_account_error, null)
                else -> ExceptionHandler.onFailure(context, code, TAG)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 短信验证码倒计时1分钟
     */
    fun countdown(listener: OnCountdownListener) {
        // The total is 60 000 ms (Int 1000 times Long 60), ticking every 1000 ms. CountDownTimer
        // needs a thread with a Looper, and the timer object is not kept, so each call starts an
        // independent timer.
        object : CountDownTimer(1000 * 60.toLong(), 1000){
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining milliseconds into whole seconds; for
                // example, 59 980 ms becomes 59.
                listener.onTick(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Completion is reported separately from ticks, once the full minute has elapsed.
                listener.onFinish()
            }
        }.start()
    }
}
