/*
 * PersonalViewModel relays a PersonalRepository's account and settings calls to observers on the
 * profile screens. Each public method passes its arguments to the repository method of the same
 * name, together with an anonymous OnResultListener. On success that listener sets
 * MyResult(result) on a LiveData kept for that call alone. On error it sets MyResult(null, id) and
 * drops the Throwable. Only getUserInfo touches outside state: it reads cached JSON through
 * SpUtils and hands it to AccountManagement. Results are set with LiveData.setValue, so listener
 * callbacks must arrive on the main thread.
 */
package com.obmerix.commonui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.obmerix.commonui.data.PersonalRepository
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.network.bean.User
import com.obmerix.commonutils.network.bean.VersionBean
import com.obmerix.commonutils.utils.SpUtils

/**
 * The repository comes in through the constructor and is the only way any method reaches the
 * network.
 */
class PersonalViewModel(private val repository: PersonalRepository) : ViewModel() {

    /**
     * Holds the latest user, whether from the cache or the network; after an error it holds null
     * data with the error id.
     */
    private val _getUserInfoResult = MutableLiveData<MyResult<User>>()
    /**
     * The getter returns the backing MutableLiveData itself, so observers and the ViewModel share
     * one instance.
     */
    val getUserInfoResult: MutableLiveData<MyResult<User>>
        get() = _getUserInfoResult

    /**
     * Every Int-typed result below follows this pattern: the repository's Int on success, or null
     * plus an error id.
     */
    private val _modifyUserInfoResult = MutableLiveData<MyResult<Int>>()
    val modifyUserInfoResult: MutableLiveData<MyResult<Int>>
        get() = _modifyUserInfoResult

    private val _modifyPasswordResult = MutableLiveData<MyResult<Int>>()
    val modifyPasswordResult: MutableLiveData<MyResult<Int>>
        get() = _modifyPasswordResult

    private val _modifySettingSwitchResult = MutableLiveData<MyResult<Int>>()
    val modifySettingSwitchResult: MutableLiveData<MyResult<Int>>
        get() = _modifySettingSwitchResult

    private val _modifyNotifySwitchResult = MutableLiveData<MyResult<Int>>()
    val modifyNotifySwitchResult: MutableLiveData<MyResult<Int>>
        get() = _modifyNotifySwitchResult

    private val _userFeedbackResult = MutableLiveData<MyResult<Int>>()
    val userFeedbackResult: MutableLiveData<MyResult<Int>>
        get() = _userFeedbackResult

    private val _verifyAccountResult = MutableLiveData<MyResult<Int>>()
    val verifyAccountResult: MutableLiveData<MyResult<Int>>
        get() = _verifyAccountResult

    private val _modifyPhoneResult = MutableLiveData<MyResult<Int>>()
    val modifyPhoneResult: MutableLiveData<MyResult<Int>>
        get() = _modifyPhoneResult

    private val _modifyEmailResult = MutableLiveData<MyResult<Int>>()
    val modifyEmailResult: MutableLiveData<MyResult<Int>>
        get() = _modifyEmailResult

    private val _privacySettingResult = MutableLiveData<MyResult<Int>>()
    val privacySettingResult: MutableLiveData<MyResult<Int>>
        get() = _privacySettingResult

    /**
     * A version check result, set only by checkVersion.
     */
    private val _checkVersionResult = MutableLiveData<MyResult<VersionBean>>()
    val checkVersionResult: MutableLiveData<MyResult<VersionBean>>
        get() = _checkVersionResult

    private val _cancelAccountResult = MutableLiveData<MyResult<Int>>()
    val cancelAccountResult: MutableLiveData<MyResult<Int>>
        get() = _cancelAccountResult

    /**
     * Announcement list; an empty list on success is still a success result, distinct from the
     * null data of an error.
     */
    private val _getAnnouncementsResult = MutableLiveData<MyResult<ArrayList<InfosBean>>>()
    val getAnnouncementsResult: MutableLiveData<MyResult<ArrayList<InfosBean>>>
        get() = _getAnnouncementsResult

    private val _updateUserRoleResult = MutableLiveData<MyResult<Int>>()
    val updateUserRoleResult: MutableLiveData<MyResult<Int>>
        get() = _updateUserRoleResult

    /**
     * isShow goes to the repository unchanged; isLoadCache set to false skips the cached emission
     * and leaves only the network result. With a cached user and the default true, observers get
     * two values in turn: the cached user, then the network user or an error.
     */
    fun getUserInfo(isShow: Boolean, isLoadCache: Boolean = true) {
        // Publish the cached user first, then refresh from the repository
        val json = SpUtils.getStringSp("SP_USER_INFO")
        // Both a null and an empty string skip the cache, so only a stored, non-empty JSON string
        // is parsed.
        if (json != null && json.isNotEmpty() && isLoadCache) {
            val user: User = Gson().fromJson(json, User::class.java)
            // The cached user goes to AccountManagement.saveUserInfo before the LiveData emits, so
            // the saveUserInfo call has already run when observers react.
            AccountManagement.saveUserInfo(user)
            _getUserInfoResult.value = MyResult(user)
        }
        repository.getUserInfo(isShow, object : OnResultListener<User> {
            override fun onSuccess(result: User) {
                // Only the LiveData is updated here; this method does not write the network user
                // back to SpUtils or AccountManagement.
                _getUserInfoResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                // An error replaces any cached user set just before, so observers must check for
                // null data rather than assume a user is present.
                _getUserInfoResult.value = MyResult(null, id)
            }
        })
    }

    /**
     * The seven strings go to repository.modifyUserInfo by position, so their order here must
     * match that method's parameters.
     */
    fun modifyUserInfo(
        nickname: String,
        sex: String,
        birthday: String,
        phoneCode: String,
        note: String,
        avatar: String,
        type: String
    ) {
        repository.modifyUserInfo(
            nickname,
            sex,
            birthday,
            phoneCode,
            note,
            avatar,
            type,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    // Each call sets this LiveData again; two overlapping calls leave whichever
                    // response arrived last.
                    _modifyUserInfoResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _modifyUserInfoResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * Both passwords are forwarded as given; no check or comparison happens in this method.
     */
    fun modifyPassword(oldPwd: String, newPwd: String) {
        repository.modifyPassword(oldPwd, newPwd, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _modifyPasswordResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _modifyPasswordResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * The four switch values are strings, passed through in the order the repository expects.
     */
    fun modifySettingSwitch(
        screenSwitch: String,
        lockPushSwitch: String,
        lowPoliceSwitch: String,
        encloserePoliceSwitch: String
    ) {
        repository.modifySettingSwitch(
            screenSwitch,
            lockPushSwitch,
            lowPoliceSwitch,
            encloserePoliceSwitch,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    _modifySettingSwitchResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _modifySettingSwitchResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * The notification switches are forwarded together, so one call sends all four values.
     */
    fun modifyNotifySwitch(
        appNotice: String,
        smsSwitch: String,
        emailSwitch: String,
        phoneSwitch: String
    ) {
        repository.modifyNotifySwitch(
            appNotice,
            smsSwitch,
            emailSwitch,
            phoneSwitch,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    _modifyNotifySwitchResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _modifyNotifySwitchResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * Title and content go to the repository untouched; the outcome shows up only through
     * userFeedbackResult.
     */
    fun userFeedback(title: String, content: String) {
        repository.userFeedback(title, content, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _userFeedbackResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _userFeedbackResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * The result is an Int code on userFeedbackResult's pattern; this method takes no further step
     * after verification.
     */
    fun verifyAccount(account: String, password: String, phoneCode: String) {
        repository.verifyAccount(account, password, phoneCode, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _verifyAccountResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _verifyAccountResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * Old and new phone numbers each travel with their own code value, plus one shared code, all
     * forwarded by position.
     */
    fun modifyPhone(
        oldPhone: String,
        oldPhoneCode: String,
        newPhone: String,
        newPhoneCode: String,
        code: String
    ) {
        repository.modifyPhone(
            oldPhone,
            oldPhoneCode,
            newPhone,
            newPhoneCode,
            code,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    _modifyPhoneResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _modifyPhoneResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * Mirrors modifyPhone: email addresses take the place of phone numbers, and the same
     * code-parameter layout is kept.
     */
    fun modifyEmail(
        oldEmail: String,
        oldPhoneCode: String,
        newEmail: String,
        newPhoneCode: String,
        code: String
    ) {
        repository.modifyEmail(
            oldEmail,
            oldPhoneCode,
            newEmail,
            newPhoneCode,
            code,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    _modifyEmailResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _modifyEmailResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * The four privacy flags are sent as strings in a single request.
     */
    fun privacySetting(
        showDynamic: String,
        viewInfo: String,
        allowLikes: String,
        showAchievement: String
    ) {
        repository.privacySetting(
            showDynamic,
            viewInfo,
            allowLikes,
            showAchievement,
            object : OnResultListener<Int> {
                override fun onSuccess(result: Int) {
                    _privacySettingResult.value = MyResult(result)
                }

                override fun onError(id: Int, e: Throwable?) {
                    _privacySettingResult.value = MyResult(null, id)
                }

            })
    }

    /**
     * code and packName are forwarded with isShow; the outcome is a VersionBean on success.
     */
    fun checkVersion(code: String, packName: String, isShow: Boolean) {
        repository.checkVersion(code, packName, isShow, object : OnResultListener<VersionBean> {
            override fun onSuccess(result: VersionBean) {
                _checkVersionResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _checkVersionResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * Takes no arguments; this method only reports the repository's outcome and clears no local
     * state itself.
     */
    fun cancelAccount() {
        repository.cancelAccount(object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _cancelAccountResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _cancelAccountResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * hasNow defaults to true and, like languageType, goes to the repository unchanged.
     */
    fun getAnnouncements(languageType: String, hasNow: Boolean = true) {
        repository.getAnnouncements(languageType, hasNow, object : OnResultListener<ArrayList<InfosBean>> {
            override fun onSuccess(result: ArrayList<InfosBean>) {
                _getAnnouncementsResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _getAnnouncementsResult.value = MyResult(null, id)
            }

        })
    }

    /**
     * roleCode is forwarded alone; the Int outcome lands on updateUserRoleResult.
     */
    fun updateUserRole(roleCode: String) {
        repository.updateUserRole(roleCode, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _updateUserRoleResult.value = MyResult(result)
            }

            override fun onError(id: Int, e: Throwable?) {
                _updateUserRoleResult.value = MyResult(null, id)
            }

        })
    }

}
