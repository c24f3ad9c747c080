package com.soltavex.support.ble.protocol.bike

/**
 * Command IDs of the bike. Replies come back under the same ID unless BLCommands says otherwise;
 * GEAR_REPORT, FRONT_STATUS_REPORT, VERSION_INFO and UPGRADE_PROGRESS are also pushed by the bike.
 */
object BLCommandID {
    const val GET_KEY = 0x01
    const val READ_INFO = 0x02
    const val GET_CURRENT_GEAR = 0x10
    const val GET_FRONT_CURRENT_GEAR = 0x11
    const val SET_CURRENT_GEAR = 0x12
    const val FRONT_GEAR_CHANGE = 0x13
    const val FINE_TUNE_GEAR = 0x14
    const val FINE_TUNE_FRONT_GEAR = 0x15
    const val REAR_LIFTING = 0x16
    const val FRONT_LIFTING = 0x17
    const val REAR_SHIFTING = 0x18
    const val SET_PROTECTION_THRESHOLD = 0x20
    const val SET_FRONT_PROTECTION_THRESHOLD = 0x21
    const val BACK_DIAL_SLEEP = 0x22
    const val SET_TOTAL_GEAR = 0x23
    const val SET_GEAR_UP_VALUE = 0x24
    const val SET_FRONT_GEAR_LIMIT = 0x25
    const val GEAR_VALUES_INFO = 0x26
    const val BACK_SETTING = 0x27
    const val SWITCH_FINGER_ORDER = 0x30
    const val SWITCH_FINGER_ORDER_2 = 0x31
    const val SWITCH_FINGER_ORDER_OX_TWO = 0x32
    const val GET_DEVICE_MAC = 0x40
    const val UPDATE_DEVICE_MAC = 0x41
    const val SHUTDOWN = 0x50
    const val VERSION_INFO = 0x60
    const val GEAR_REPORT = 0x61
    const val FRONT_STATUS_REPORT = 0x62
    const val UPGRADE_PROGRESS = 0xC1
    const val START_WRITE = 0xFB
    const val WRITE_REPLY = 0xFC
}
