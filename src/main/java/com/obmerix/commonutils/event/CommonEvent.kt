/*
 * Carries an integer type code with an optional untyped payload, so that one event class can stand
 * for many kinds of message. The companion holds the known codes. They are not contiguous and not
 * declared in numeric order, and nothing checks that they are unique, so a new code must not reuse
 * a listed value. Receivers switch on the type and cast the payload to whatever that code implies.
 */
package com.obmerix.commonutils.event

class CommonEvent {

    companion object {
        const val LOG_OUT = 0

        const val FINISH_ACTIVITY = 1

        const val MODIFY_PERSONAL_INFO = 2

        const val SWITCH_LANGUAGE = 4

        const val SCREEN_ON = 5

        const val CURRENT_CHECK_DEVICE = 6

        const val ADD_DEVICE = 7

        const val REFRESH_DEVICE = 8

        const val PUSH_CONTENT = 9

        const val DEVICE_RIDE_DATA = 12

        const val GOOGLE_SEARCH_RESULT = 13

        const val MQTT_MESSAGE = 15

        const val DEVICE_LIST = 16

        const val DEVICE_IN_UPGRADING = 18

        const val DEVICE_IN_UPGRADE_DONE = 19

        /**
         * From here on, the values jump around, for example 42, 44, then 29. Check the whole list,
         * not just the neighbours, before picking a new number.
         */
        const val GET_CURRENT_GEAR: Int = 42
        const val GET_CURRENT_GEAR_RESULT: Int = 44
        const val SET_GEAR_RESULT: Int = 45
        const val GET_TOTAL_GEAR: Int = 46
        const val GET_TOTAL_GEAR_RESULT: Int = 47
        const val OPEN_HELP_PAGE: Int = 48
        const val SWITCH_VEHICLE: Int = 29

        const val START_RIDE: Int = 38
        const val END_RIDE: Int = 39
        const val CONNECT_GUIDE: Int = 35
        const val RIDE_STATE_END: Int = 59
        const val AGREE_TO_THE_AGREEMENT: Int = 37
        const val MAP_SCREENSHOT: Int = 34
        const val REGISTER_PERSONAL_AVATAR: Int = 40
        const val RESTART_PAGE: Int = 41


        const val CHARGING_MAP_RESULT_ROUTE: Int = 58

        const val GET_CURRENT_HEAD_GEAR: Int = 51
        const val SET_HEAD_GEAR_RESULT: Int = 50
        const val SET_REARSHIFTING: Int = 52

        const val DEVICE_CONNECT_SUCCESS: Int = 53
        const val DEVICE_FIRMWARE_SUCCESS: Int = 54
        const val DEVICE_FIRMWARE_UPLOAD: Int = 55
        const val DEVICE_NOTIFY_INFO: Int = 56
        const val NEED_SAVE_RECORD: Int = 57

        const val BING_DEVICE_LIST: Int = 62

        const val TRIMMING_GEAR_REDUCE: Int = 60
        const val TRIMMING_GEAR_PLUS: Int = 61

        const val ACCESSORIES_MATCHED_SUCCESSFULLY = 63

        const val SCAN_RETURN = 64

        const val MAIN_TAB_NOTICE = 65

        const val MAIN_TAB_NOTICE_LIST = 66

        const val PROGRESS_READING_FIRMWARE = 67

        /**
         * These values are far above the rest and differ from GET_CURRENT_GEAR_RESULT (44), so
         * they do not collide with it.
         */
        const val GET_BACK_GEAR_RESULT = 440

        const val GET_HEAD_GEAR_RESULT = 441
    }

    @JvmField val type: Int
    /**
     * The backticks are needed because object is a Kotlin keyword.
     */
    @JvmField val `object`: Any?

    constructor(type: Int, any: Any? = null) {
        // The payload defaults to null, so an event built with only a code, such as LOG_OUT,
        // carries no data.
        this.type = type
        `object` = any
    }

    fun getType(): Int = type
    fun getObject(): Any? = `object`
}
