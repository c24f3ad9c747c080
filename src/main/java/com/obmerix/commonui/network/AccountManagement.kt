/*
 * Account session helpers. Logging out releases a connected device, clears stored values and
 * reopens the login screen, and the dialog variant asks for confirmation first. Language switching
 * restarts at either the login selection screen or the main screen. The two save methods write
 * user fields through SpUtils, and the login variant also hands the token to HttpBean. Every
 * navigation path calls ActivityCollector.finishAll after starting its new screen.
 */
package com.obmerix.commonui.network

import android.content.Context
import com.obmerix.commonui.home.MainActivity
import com.obmerix.commonui.login.LoginActivity
import com.obmerix.commonui.login.LoginSelectActivity
import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.RegisterSuccessDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.HttpBean
import com.obmerix.commonutils.network.bean.LoginBean
import com.obmerix.commonutils.network.bean.User
import com.obmerix.commonutils.utils.ActivityCollector
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.SpUtils

object AccountManagement {

    /**
     * 退出登录
     * @param isEditPwd 是否修改了密码
     */
    fun logOut(mContext: Context, isEditPwd: Boolean = false) {
        //判断是否或有连接的设备
        val mac = SpUtils.getStringNotSp("current_device_mac")
        // The MAC saved under current_device_mac is read and the device disconnected before
        // removeAllSp runs.
        if (DeviceManager.isConnect(mac)){
            DeviceManager.disconnect(mac)
        }

        SpUtils.removeAllSp()
        // isEditPwd is passed straight to LoginActivity, and the new screen is started before
        // finishAll runs.
        LoginActivity.start(mContext, isEditPwd)
        ActivityCollector.finishAll()
    }

    /**
     * 退出登录弹窗
     */
    fun logOutDialog(context: Context) {
        // Only a BaseActivity whose isRunning is false suppresses the dialog; any other Context
        // always shows it.
        if (context is BaseActivity) {
            context.apply {
                if (!isRunning){
                    return
                }
            }
        }
        val dialog = RegisterSuccessDialog(context)
        dialog.setLogoImg(R.drawable.logout_img)
        dialog.setBtnTv(context.getString(R.string.personal_center_my_profile_mine_profile_loginout))
        dialog.setContentTv(context.getString(R.string.personal_center_my_profile_login_out_tip))
        dialog.isShowTitleTv(true)

        dialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                // Confirming logs out with isEditPwd left false; closing does nothing.
                logOut(context)
            }

            override fun onClose() {
            }
        })
        dialog.show()
    }

    /**
     * 切换语言
     * @param skipType 1：登录页面，2：首页面
     */
    fun switchLanguage(mContext: Context, skipType: Int = 2) {
        // Any skipType other than 1 goes to the main screen, and only the login path posts the
        // SWITCH_LANGUAGE event.
        if (skipType == 1) {
            LoginSelectActivity.start(mContext)
            BusUtils.post(CommonEvent(CommonEvent.SWITCH_LANGUAGE, null))
        } else  {
            MainActivity.start(mContext)
        }
        ActivityCollector.finishAll()
    }

    /**
     * 保存登录信息
     */
    fun saveLoginInfo(loginBean: LoginBean) {
        // The safe calls store null for every user field when user is null, but the token is still
        // written and passed to HttpBean.
        SpUtils.putSp("sp_uid", loginBean.user?.id)
        SpUtils.putNotSp("sp_phone", loginBean.user?.phone)
        SpUtils.putNotSp("phone_code", loginBean.user?.phoneCode)
        SpUtils.putSp("sp_nickname", loginBean.user?.nickname)
        SpUtils.putSp("sp_note", loginBean.user?.note)
        SpUtils.putSp("sp_token", loginBean.token)
        SpUtils.putSp("sp_avatar", loginBean.user?.avatar)
        SpUtils.putNotSp("sp_email", loginBean.user?.email)
        HttpBean.setToken(loginBean.token)
    }

    /**
     * 更新个人信息
     */
    fun saveUserInfo(user: User) {
        // Writes the same user keys as saveLoginInfo but leaves sp_token and HttpBean untouched,
        // so the session token stays as it was.
        SpUtils.putSp("sp_uid", user.id)
        SpUtils.putNotSp("sp_phone", user.phone)
        SpUtils.putNotSp("sp_email", user.email)
        SpUtils.putNotSp("phone_code", user.phoneCode)
        SpUtils.putSp("sp_nickname", user.nickname)
        SpUtils.putSp("sp_note", user.note)
        SpUtils.putSp("sp_avatar", user.avatar)
    }
}
