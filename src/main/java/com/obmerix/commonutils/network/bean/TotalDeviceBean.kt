package com.obmerix.commonutils.network.bean

/**
 * The user's device list: own devices and devices shared with the user ("user/house/20000").
 */
class TotalDeviceBean {
    var lockList: ArrayList<DeviceBean>? = null
    var lockShareList: ArrayList<ShareBean>? = null

    /** A device shared with the user; role "0" is a member. */
    class ShareBean {
        var lockId: String? = null
        var type: String = ""
        var role: String? = null
        var userVo: User? = null
        var typeVo: TypeVo? = null
        var icon: String = ""
        var lockVo: DeviceBean? = null
    }
}
