/*
 * Keeps key-value settings in two private SharedPreferences files and names the keys stored in
 * them. The "save_name" file is emptied by removeAllSp, while the "not_clear_name" file is emptied
 * only by removeAllNotSp. init must run before any other member, because every reader and writer
 * uses lateinit fields that throw UninitializedPropertyAccessException while unset. Many key
 * builders read the current device MAC from the second file at call time, so their result changes
 * whenever that stored MAC changes.
 */
package com.obmerix.commonutils.utils

import android.content.Context
import android.content.SharedPreferences

object SpUtils {
    /**
     * Each editor is created once in init and reused by every write, so all puts to one file go
     * through a single shared Editor.
     */
    private lateinit var mPreferences: SharedPreferences
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var notClearPreferences: SharedPreferences
    private lateinit var notClearEditor: SharedPreferences.Editor
    /**
     * Calling this again replaces all four fields with fresh preferences and editors from the
     * given context.
     */
    fun init(context: Context) {
        mPreferences = context.getSharedPreferences("save_name", Context.MODE_PRIVATE)
        mEditor = mPreferences.edit()
        notClearPreferences = context.getSharedPreferences("not_clear_name", Context.MODE_PRIVATE)
        notClearEditor = notClearPreferences.edit()
    }

    /**
     * Each write is committed with apply, which updates memory at once and writes the disk in the
     * background. A null value removes the key.
     */
    fun putSp(key: String, value: String?) {
        mEditor.putString(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Long) {
        mEditor.putLong(key, value)
        mEditor.apply()
    }

    fun putSp(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    fun putNotSp(key: String, value: String?) {
        notClearEditor.putString(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Boolean) {
        notClearEditor.putBoolean(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Long) {
        notClearEditor.putLong(key, value)
        notClearEditor.apply()
    }

    fun putNotSp(key: String, value: Int) {
        notClearEditor.putInt(key, value)
        notClearEditor.apply()
    }

    /**
     * A missing key yields "" rather than null, so an absent key and a stored empty string read
     * the same. A value stored under another type throws ClassCastException.
     */
    fun getStringSp(key: String): String? {
        return mPreferences.getString(key, "")
    }

    fun getBooleanSp(key: String): Boolean {
        return mPreferences.getBoolean(key, false)
    }

    fun getLongSp(key: String): Long {
        return mPreferences.getLong(key, 0)
    }

    fun getIntSp(key: String): Int {
        return mPreferences.getInt(key, 0)
    }

    fun getStringNotSp(key: String): String? {
        return notClearPreferences.getString(key, "")
    }

    fun getBooleanNotSp(key: String): Boolean {
        return notClearPreferences.getBoolean(key, false)
    }

    fun getLongNotSp(key: String): Long {
        return notClearPreferences.getLong(key, 0)
    }

    fun getIntNotSp(key: String): Int {
        return notClearPreferences.getInt(key, 0)
    }
    /**
     * Unlike the other readers, the caller chooses what a missing key returns, for example
     * getIntNotSp("k", -1) gives -1 when "k" was never written.
     */
    fun getIntNotSp(key: String, def: Int): Int {
        return notClearPreferences.getInt(key, def)
    }

    fun removeSp(key: String) {
        mEditor.remove(key)
        mEditor.apply()
    }

    fun removeNotSp(key: String) {
        notClearEditor.remove(key)
        notClearEditor.apply()
    }

    /**
     * This also removes the stored SP_UID, which changes the keys that SP_TOTAL_DISTANCE and
     * SP_TOTAL_DISTANCE_NEW build afterwards.
     */
    fun removeAllSp() {
        mEditor.clear()
        mEditor.apply()
    }

    fun removeAllNotSp() {
        notClearEditor.clear()
        notClearEditor.apply()
    }

    const val SP_NO_REMINDER = "NO_REMINDER"
    /**
     * The key is plain concatenation, for example key "abc" gives "NO_REMINDERabc".
     */
    fun GET_SP_NO_REMINDER(key:String):String{
        return SP_NO_REMINDER + key
    }
    const val SP_REGISTER_CODE = "sp_register_code"
    const val SP_LANGUAGE = "language"
    const val SP_SELECT_MODE = "select_mode"
    const val SP_USER_INFO = "SP_USER_INFO"
    const val SP_DEVICE_ALL_INFO = "SP_DEVICE_ALL_INFO"
    /**
     * The MAC suffix is read on each call, so with MAC "AA" the key is "SP_DEVICE_ALL_INFOAA".
     * With no MAC stored, the key is the bare prefix.
     */
    fun GET_SP_DEVICE_ALL_INFO():String{
        return SP_DEVICE_ALL_INFO + getStringNotSp(SP_CURRENT_DEVICE_MAC)
    }
    const val SP_RATIO = "sp_ratio"
    const val SP_TOKEN = "sp_token"
    const val SP_UID = "sp_uid"

    const val SP_EMAIL = "sp_email"
    const val SP_PHONE_CODE = "phone_code"
    const val SP_PHONE = "sp_phone"

    //设备列表的key
    const val SP_DEVICE_LIST = "SP_DEVICE_LIST"


    //主页面字体大小
    const val SP_CURRENT_INDEX_FONT_SIZE = "sp_current_index_font_size"
    // 设备电量
    const val SP_CURRENT_GEAR_BATTERY = "sp_current_gear_battery"
    const val SP_CURRENT_GEAR_BATTERY_HEAD = "sp_current_gear_battery_head"

    //广播里程间隔
    const val SP_BROADCAST_MILEAGE_INTERVAL = "sp_broadcast_mileage_interval"


    /**
     * 是否是非注册状态连接的
     */
    const val SP_IS_CONNECT_GUIDE = "is_connect_guide"

    /**
     * 是否始终亮屏
     */
    const val SP_IS_ALWAYS_ON = "is_always_on"

    const val SP_ENCRYPT_TIMESTAMP = "encrypt_timestamp"

    const val SP_FRONT_SUM = "sp_front_sum"

    /**
     * 是否是首次连接
     */
    const val SP_IS_FIRST = "is_first"

    /**
     * 是否是里程模式
     */
    const val SP_IS_IT_MILE = "%s_is_it_mile"

    /**
     * Like SP_IS_IT_MILE, this holds a %s placeholder and must go through String.format before
     * use, for example "X" gives "X_ride_unlock_timestamp".
     */
    const val SP_RIDE_UNLOCK_TIMESTAMP = "%s_ride_unlock_timestamp"

    const val SP_COEFFICIENT = "coefficient"
    /**
     * Here the MAC is appended after the prefix, while SP_BACK_GEAR_PROTECT and the
     * SP_REMAINING_GEAR builders put the MAC first.
     */
    fun GET_SP_COEFFICIENT():String{
        return SP_COEFFICIENT + getStringNotSp(SP_CURRENT_DEVICE_MAC)
    }

    const val SP_FRONT_DERAILLEUR = "front_derailleur"
    const val SP_REAR_DERAILLEUR = "rear_derailleur"
    const val SP_KEYSWITCH = "keyswitch"

    const val SP_BACK_ALL_GEAR = "back_all_gear"
    fun SP_BACK_GEAR_PROTECT():String{
        return  getStringNotSp(SP_CURRENT_DEVICE_MAC) + "back_gear_protect"
    }

    const val SP_BACK_VERSION = "back_version"

    /**
     * Mixes the user id from the clearable file with the MAC from the other file, for example uid
     * "u1" and MAC "AA" give "u1AAtotal_distance". After removeAllSp the uid part reads "", so the
     * old key is no longer produced.
     */
    fun SP_TOTAL_DISTANCE():String{
        return getStringSp(SP_UID) + getStringNotSp(SP_CURRENT_DEVICE_MAC) + "total_distance"
    }

    fun SP_TOTAL_DISTANCE_NEW():String{
        return getStringSp(SP_UID) + getStringNotSp(SP_CURRENT_DEVICE_MAC) + "total_distance_new"
    }

    fun SP_REMAINING_GEAR_H():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "remaining_gear_h"
    }

    fun SP_REMAINING_GEAR_Q():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "remaining_gear_q"
    }
    fun SP_REMAINING_GEAR_ELECTRICITY_Q():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "remaining_gear_ele_q"
    }
    fun SP_REMAINING_GEAR_ELECTRICITY_H():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "remaining_gear_ele_h"
    }
    fun SP_REMAINING_GEAR_TIME():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "remaining_gear_time"
    }
    /**
     * Builds the same key as the no-argument version for an explicitly given MAC. For example,
     * "BB" gives "BBremaining_gear_time" without reading the stored current MAC.
     */
    fun SP_REMAINING_GEAR_TIME(mac:String):String{
        return mac + "remaining_gear_time"
    }



    /**
     * These three keys are per device because they are prefixed with the current MAC, for example
     * "AAsp_mac_q".
     */
    fun SP_MAC_Q():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "sp_mac_q"
    }
    fun SP_MAC_L():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "sp_mac_l"
    }
    fun SP_MAC_R():String{
        return getStringNotSp(SP_CURRENT_DEVICE_MAC) + "sp_mac_r"
    }
    /**
     * 是否设置分享模式弹窗
     */
    const val SP_SET_SHARE_MODE = "set_share_mode"

    /**
     * 用来区分是否后台
     */
    const val SP_ISAPPINFOREGROUND = "isappinforeground"

    /**
     * 当前连接的设备
     */
    const val SP_CURRENT_DEVICE = "current_device"
    /**
     * 放涡轮的编号
     */
    const val SP_FLYWHEEL_SPEED = "sp_flywheel_speed"
    /**
     * 当前飞轮品牌
     */
    const val SP_CURRENT_FLYWHEEL_BRAND = "sp_current_flywheel_brand"

    /**
     * 当前connect的设备
     */
    const val SP_CURRENT_DEVICE_MAC = "current_device_mac"

    /**
     * 密码和账号
     */
    const val SP_ACCOUNT = "account"

    /**
     * CAN设置里当前涡轮阈值
     */
    const val SP_CURRENT_HEAD_THRESHOLD = "current_head_threshold"
    const val SP_CURRENT_THRESHOLD = "current_threshold"

    const val SP_REGISTER_PHONE_CODE = "sp_register_phone_code"
    const val SP_REGISTER_EMAIL = "sp_register_email"
    const val SP_REGISTER_PHONE = "sp_register_phone"

    /**
     * 修改手机号原手机号
     */
    const val SP_OLD_REGISTER_PHONE_CODE = "sp_old_register_phone_code"
    const val SP_OLD_REGISTER_PHONE = "sp_old_register_phone"

    const val SP_NOTE = "sp_note"

    const val SP_CURRENT_ACCOUNT_ROLE = "current_account_role"
    const val SP_TEM_TOTAL_CNT = "tem_total_cnt"

    const val SP_AVATAR = "sp_avatar"
    const val SP_GENDER = "sp_gender"
    const val SP_NICKNAME = "sp_nickname"

    /**
     * These hold the same text as the file names written literally in init. Editing one does not
     * change the other.
     */
    const val SP_NAME = "save_name"
    const val SP_NOT_CLEAR_NAME = "not_clear_name"
}
