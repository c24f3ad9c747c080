/*
 * Turns the callback-based LoginRepository calls for verification codes, registration, password
 * reset, login and a countdown into LiveData that a screen can observe. Each public method starts
 * one repository call and passes an anonymous listener. That listener writes either the success
 * value or the error id into the one LiveData paired with the method. The class keeps no other
 * state, so what carries over between calls is the latest value in each LiveData, and a later
 * result replaces an earlier one.
 */
package com.obmerix.commonui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obmerix.commonui.data.LoginRepository
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.OnCountdownListener
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.LoginBean

/**
 * The repository comes in through the constructor, so whatever creates this ViewModel, such as a
 * factory, has to supply it.
 */
class LoginViewModel(private val repository: LoginRepository) : ViewModel() {
    // 获取手机验证码结果 (LiveData)
    private val _getPhoneCodeResult = MutableLiveData<MyResult<Int>>()
    /**
     * Each getter returns the same backing instance, so observers see every write the listeners
     * make. Because LiveData keeps its last value, an observer that subscribes later still
     * receives the most recent result.
     */
    val getPhoneCodeResult: MutableLiveData<MyResult<Int>> get() = _getPhoneCodeResult

    // 获取邮箱验证码结果 (LiveData)
    private val _getEmailCodeResult = MutableLiveData<MyResult<Int>>()
    val getEmailCodeResult: MutableLiveData<MyResult<Int>> get() = _getEmailCodeResult

    // 校验验证码结果 (LiveData)
    private val _checkCodeResult = MutableLiveData<MyResult<Int>>()
    val checkCodeResult: MutableLiveData<MyResult<Int>> get() = _checkCodeResult

    // 邮箱注册结果 (LiveData)
    private val _emailRegisterResult = MutableLiveData<MyResult<Int>>()
    val emailRegisterResult: MutableLiveData<MyResult<Int>> get() = _emailRegisterResult

    // 邮箱重置密码结果 (LiveData)
    private val _emailResetPasswordResult = MutableLiveData<MyResult<Int>>()
    val emailResetPasswordResult: MutableLiveData<MyResult<Int>> get() = _emailResetPasswordResult

    // 手机号注册结果 (LiveData)
    private val _phoneRegisterResult = MutableLiveData<MyResult<Int>>()
    val phoneRegisterResult: MutableLiveData<MyResult<Int>> get() = _phoneRegisterResult

    // 手机号重置密码结果 (LiveData)
    private val _phoneResetPasswordResult = MutableLiveData<MyResult<Int>>()
    val phoneResetPasswordResult: MutableLiveData<MyResult<Int>> get() = _phoneResetPasswordResult

    // 登录结果 (LiveData)
    private val _loginResult = MutableLiveData<MyResult<LoginBean>>()
    val loginResult: MutableLiveData<MyResult<LoginBean>> get() = _loginResult

    // 手机号验证登录结果 (LiveData)
    private val _loginSmsPhoneResult = MutableLiveData<MyResult<LoginBean>>()
    val loginSmsPhoneResult: MutableLiveData<MyResult<LoginBean>> get() = _loginSmsPhoneResult

    //邮箱验证登录结果 (LiveData)
    private val _loginSmsEmailResult = MutableLiveData<MyResult<LoginBean>>()
    val loginSmsEmailResult: MutableLiveData<MyResult<LoginBean>> get() = _loginSmsEmailResult

    // 倒计时结果 (LiveData)，倒计时结束时以错误码 0 通知
    private val _countdownResult = MutableLiveData<MyResult<Long>>()
    val countdownResult: MutableLiveData<MyResult<Long>> get() = _countdownResult

    // 获取手机验证码
    fun getPhoneCode(phone: String, phoneCode: String, type: String) {
        // Assigning value on LiveData is only allowed on the main thread. This listener, and every
        // other listener in the class, therefore depends on the repository invoking its callbacks
        // there; a background-thread callback would throw.
        repository.getPhoneCode(phone, phoneCode, type, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _getPhoneCodeResult.value = MyResult(result)
            }

            // Only the error id is stored and the Throwable is dropped, so observers can tell
            // failures apart by id alone.
            override fun onError(id: Int, e: Throwable?) {
                _getPhoneCodeResult.value = MyResult(error = id)
            }
        })
    }

    // 获取邮箱验证码
    fun getEmailCode(email: String, phoneCode: String, type: String) {
        repository.getEmailCode(email, phoneCode, type, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _getEmailCodeResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getEmailCodeResult.value = MyResult(error = id)
            }
        })
    }

    // 校验验证码
    fun checkCode(account: String, code: String) {
        // This call uses the same OnResultListener<Int> shape as the code requests and
        // registrations, so its observer gets only an Int on success.
        repository.checkCode(account, code, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _checkCodeResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _checkCodeResult.value = MyResult(error = id)
            }
        })
    }

    // 邮箱注册
    fun emailRegister(
        code: String,
        email: String,
        password: String,
        nickname: String,
        avatar: String,
        phoneCode: String,
        gender: String,
        birthday: String
    ) {
        // No field is checked here, so blank or malformed values reach the repository unchanged.
        repository.emailRegister(code, email, password, nickname, avatar, phoneCode, gender, birthday, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _emailRegisterResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _emailRegisterResult.value = MyResult(error = id)
            }
        })
    }

    // 邮箱重置密码
    fun emailResetPassword(code: String, email: String, password: String) {
        repository.emailResetPassword(code, email, password, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _emailResetPasswordResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _emailResetPasswordResult.value = MyResult(error = id)
            }
        })
    }

    // 手机号注册
    fun phoneRegister(
        code: String,
        phone: String,
        password: String,
        nickname: String,
        avatar: String,
        phoneCode: String,
        gender: String,
        birthday: String
    ) {
        // The phone flow passes its fields through unchecked in the same way as the email flow,
        // but it reports to its own LiveData.
        repository.phoneRegister(code, phone, password, nickname, avatar, phoneCode, gender, birthday, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _phoneRegisterResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _phoneRegisterResult.value = MyResult(error = id)
            }
        })
    }

    // 手机号重置密码
    fun phoneResetPassword(code: String, phone: String, password: String) {
        repository.phoneResetPassword(code, phone, password, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _phoneResetPasswordResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _phoneResetPasswordResult.value = MyResult(error = id)
            }
        })
    }

    // 登录
    fun login(account: String, password: String, phoneCode: String) {
        // The login variants deliver a LoginBean on success instead of an Int. Each writes to its
        // own LiveData, so an observer of loginResult never sees results from loginSmsPhone or
        // loginSmsEmail.
        repository.login(account, password, phoneCode, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _loginResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _loginResult.value = MyResult(error = id)
            }
        })
    }

    // 手机号验证登录
    fun loginSmsPhone(account: String, code: String) {
        repository.loginSmsPhone(account, code, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _loginSmsPhoneResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _loginSmsPhoneResult.value = MyResult(error = id)
            }
        })
    }

    // 邮箱验证登录
    fun loginSmsEmail(account: String, code: String) {
        repository.loginSmsEmail(account, code, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _loginSmsEmailResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _loginSmsEmailResult.value = MyResult(error = id)
            }
        })
    }

    // 启动倒计时
    fun startCountdown() {
        // Each call gives the repository a new listener and this class keeps no reference to it,
        // so nothing here stops or replaces a countdown that is already running.
        repository.countdown(object : OnCountdownListener {
            override fun onTick(time: Long) {
                // Each tick stores the time passed to onTick as a success result. It shares one
                // LiveData with the finish signal.
                _countdownResult.value = MyResult(time)
            }

            override fun onFinish() {
                // Ticks and the finish both arrive on countdownResult, so an observer tells them
                // apart by checking whether error is set.
                _countdownResult.value = MyResult(error = 0)
            }
        })
    }
}
