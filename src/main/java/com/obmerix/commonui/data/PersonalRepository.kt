/*
 * Gives the personal-centre screens one entry point per server request. Each method builds a
 * string form map from its arguments, creates an Api proxy from RetrofitHttp, and enqueues the
 * call. A matching callback decodes the response and reports to the caller's OnResultListener.
 * Most callbacks receive this repository so they can pass its context to ExceptionHandler;
 * getAnnouncements and updateUserRole do not. Optional fields are skipped when empty, while
 * required ones are sent even when empty.
 */
package com.obmerix.commonui.data

import android.content.Context
import android.text.TextUtils
import com.obmerix.commonutils.network.Api
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.network.bean.User
import com.obmerix.commonutils.network.bean.VersionBean
import com.obmerix.commonutils.utils.PublicUtils
import java.util.ArrayList
import java.util.HashMap

/****************************************
 * 功能说明: 个人中心 相关接口
 *
 ***************************************/
class PersonalRepository(val context: Context) {

    companion object {
        private const val TAG = "PersonalRepository"
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(isShow: Boolean, listener: OnResultListener<User>) {
        // enqueue returns at once, and the User arrives later through UserInfoCallBack, which also
        // stores it. isShow receives the caller's flag as its first argument.
        RetrofitHttp.getRetrofit(0).create(Api::class.java).getUserInfo()
            .enqueue(UserInfoCallBack(listener, this, context).isShow(isShow, false))
    }

    /**
     * 修改用户信息
     */
    fun modifyUserInfo(
        nickname: String,
        sex: String,
        birthday: String,
        phoneCode: String,
        note: String,
        avatar: String,
        type: String,
        listener: OnResultListener<Int>
    ) {
        // Only non-empty arguments are put in the map, and TextUtils.isEmpty treats both null and
        // "" as empty. Example: nickname "abc", type "1" and every other argument "" sends just
        // {nickname=abc, type=1}.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(nickname)) {
            map["nickname"] = nickname
        }
        if (!TextUtils.isEmpty(sex)) {
            map["sex"] = sex
        }
        if (!TextUtils.isEmpty(birthday)) {
            map["birthday"] = birthday
        }
        if (!TextUtils.isEmpty(phoneCode)) {
            map["phoneCode"] = phoneCode
        }
        if (!TextUtils.isEmpty(note)) {
            map["note"] = note
        }
        if (!TextUtils.isEmpty(avatar)) {
            map["avatar"] = avatar
        }
        if (!TextUtils.isEmpty(type)) {
            map["type"] = type
        }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .modifyUserInfo(map)
            .enqueue(ModifyUserInfoCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 修改密码
     */
    fun modifyPassword(
        oldPwd: String,
        newPwd: String,
        listener: OnResultListener<Int>
    ) {
        val map = HashMap<String, String>()
        // Both passwords go through PublicUtils.md5 before sending. If it returns null, the field
        // is sent as an empty string rather than being left out.
        map["oldPwd"] = PublicUtils.md5(oldPwd) ?: ""
        map["newPwd"] = PublicUtils.md5(newPwd) ?: ""
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .modifyPassword(map)
            .enqueue(ModifyPasswordCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 修改设置 - 推送开关
     */
    fun modifySettingSwitch(
        screenSwitch: String,
        lockPushSwitch: String,
        lowPoliceSwitch: String,
        encloserePoliceSwitch: String,
        listener: OnResultListener<Int>
    ) {
        // The four switch values follow the same skip-if-empty rule. A caller can send only the
        // switch it changed by passing "" for the others.
        val map = HashMap<String?, String?>()
        if (!TextUtils.isEmpty(screenSwitch)) {
            map["screenSwitch"] = screenSwitch
        }
        if (!TextUtils.isEmpty(lockPushSwitch)) {
            map["lockPushSwitch"] = lockPushSwitch
        }
        if (!TextUtils.isEmpty(lowPoliceSwitch)) {
            map["lowPoliceSwitch"] = lowPoliceSwitch
        }
        if (!TextUtils.isEmpty(encloserePoliceSwitch)) {
            map["encloserePoliceSwitch"] = encloserePoliceSwitch
        }
        // The first isShow argument is false here, in modifyNotifySwitch, getAnnouncements and
        // updateUserRole. The other fixed calls pass true.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .modifySettingSwitch(map)
            .enqueue(ModifySettingSwitchCallBack(listener, this, context).isShow(false, true))
    }

    /**
     * 修改设置 - 通知开关
     */
    fun modifyNotifySwitch(
        appNotice: String,
        smsSwitch: String,
        emailSwitch: String,
        phoneSwitch: String,
        listener: OnResultListener<Int>
    ) {
        // Same skip-if-empty rule as the other switch update; passing "" for a switch leaves its
        // key out of the request.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(appNotice)) {
            map["appNotice"] = appNotice
        }
        if (!TextUtils.isEmpty(smsSwitch)) {
            map["smsSwitch"] = smsSwitch
        }
        if (!TextUtils.isEmpty(emailSwitch)) {
            map["emailSwitch"] = emailSwitch
        }
        if (!TextUtils.isEmpty(phoneSwitch)) {
            map["phoneSwitch"] = phoneSwitch
        }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .modifyNotifySwitch(map)
            .enqueue(ModifyNotifySwitchCallBack(listener, this, context).isShow(false, true))
    }

    /**
     * 用户反馈
     */
    fun userFeedback(title: String, content: String, listener: OnResultListener<Int>) {
        val map = HashMap<String, String>()
        // Title and content are always sent, even when empty.
        map["title"] = title
        map["content"] = content
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .userFeedback(map)
            .enqueue(UserFeedbackCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 验证账号
     */
    fun verifyAccount(
        account: String,
        password: String,
        phoneCode: String,
        listener: OnResultListener<Int>
    ) {
        // account is always sent and the password is always hashed. phoneCode is added only when
        // non-empty.
        val map = HashMap<String?, String?>()
        map["account"] = account
        map["password"] = PublicUtils.md5(password) ?: ""
        if (!TextUtils.isEmpty(phoneCode)) {
            map["phoneCode"] = phoneCode
        }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .verifyAccount(map)
            .enqueue(VerifyAccountCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 更换手机号
     */
    fun modifyPhone(
        oldPhone: String,
        oldPhoneCode: String,
        newPhone: String,
        newPhoneCode: String,
        code: String,
        listener: OnResultListener<Int>
    ) {
        // The old phone and its code are optional. newPhone, newPhoneCode and code are always put
        // in the map, even as empty strings.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(oldPhone)) {
            map["oldPhone"] = oldPhone
        }
        if (!TextUtils.isEmpty(oldPhoneCode)) {
            map["oldPhoneCode"] = oldPhoneCode
        }
        map["newPhone"] = newPhone
        map["newPhoneCode"] = newPhoneCode
        map["code"] = code
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .modifyPhone(map)
            .enqueue(ModifyPhoneCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 更换邮箱
     */
    fun modifyEmail(
        oldEmail: String,
        oldPhoneCode: String,
        newEmail: String,
        newPhoneCode: String,
        code: String,
        listener: OnResultListener<Int>
    ) {
        // Same split as modifyPhone: oldEmail and oldPhoneCode are optional, while newEmail, code
        // and newPhoneCode are always sent. Because HashMap keeps no insertion order, the order of
        // these puts has no effect.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(oldEmail)) {
            map["oldEmail"] = oldEmail
        }
        map["newEmail"] = newEmail
        map["code"] = code
        if (!TextUtils.isEmpty(oldPhoneCode)) {
            map["oldPhoneCode"] = oldPhoneCode
        }
        map["newPhoneCode"] = newPhoneCode
        RetrofitHttp.getRetrofit(0).create(
            Api::class.java
        ).modifyEmail(map)
            .enqueue(ModifyEmailCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 隐私设置
     */
    fun privacySetting(
      showDynamic :String,
        viewInfo:String,
        allowLikes:String,
        showAchievement:String,
        listener: OnResultListener<Int>
    ) {
        // Each of the four privacy flags is sent only when non-empty, so one flag can be changed
        // alone.
        val map = HashMap<String?, String?>()
        if (!TextUtils.isEmpty(showDynamic)) {
            map["showDynamic"] = showDynamic
        }
        if (!TextUtils.isEmpty(viewInfo)) {
            map["viewInfo"] = viewInfo
        }
        if (!TextUtils.isEmpty(allowLikes)) {
            map["allowLikes"] = allowLikes
        }
        if (!TextUtils.isEmpty(showAchievement)) {
            map["showAchievement"] = showAchievement
        }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .privacySetting(map)
            .enqueue(PrivacySettingCallBack(listener, this, context).isShow(true, true))
    }


    /**
     * 检测版本更新
     */
    fun checkVersion(
        code: String,
        packName: String,
        isShow: Boolean,
        listener: OnResultListener<VersionBean>
    ) {
        // Only packageName goes in the map. code is passed to getVersionInfo as its own argument,
        // and the request uses getVersionRetrofit rather than getRetrofit.
        val map = HashMap<String, String>()
        map["packageName"] = packName
        // isShow is used twice: as showError, which decides whether a 202 is reported, and as the
        // first isShow argument.
        RetrofitHttp.getVersionRetrofit(0).create(Api::class.java)
            .getVersionInfo(code, map)
            .enqueue(CheckVersionCallBack(listener, isShow, this, context).isShow(isShow, true))
    }

    /**
     * 注销账号
     */
    fun cancelAccount(listener: OnResultListener<Int>) {
        // No fields are sent. CancelAccountCallBack passes 1 to onSuccess when the server
        // confirms.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .cancelAccount()
            .enqueue(CancelAccountCallBack(listener, this, context).isShow(true, true))
    }

    /**
     * 获取公告展示
     */
    fun getAnnouncements(
        languageType: String,
        hasNow:Boolean,
        listener: OnResultListener<ArrayList<InfosBean>>
    ) {
        // AnnouncementsCallBack gets no repository and never calls ExceptionHandler, so a non-200
        // response produces no listener call.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getAnnouncements(languageType, hasNow)
            .enqueue(AnnouncementsCallBack(listener, context).isShow(false, false))
    }

    /**
     * 角色身份更改
     */
    fun updateUserRole(roleCode: String, listener: OnResultListener<Int>) {
        // An empty roleCode leaves the map empty, but the request is still sent.
        // UpdateUserRoleCallBack passes 200 or 300 as the success value.
        val map = HashMap<String?, String?>()
        if (!TextUtils.isEmpty(roleCode)) {
            map["roleCode"] = roleCode
        }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .updateUserRole(map)
            .enqueue(UpdateUserRoleCallBack(listener, context).isShow(false, false))
    }

}
