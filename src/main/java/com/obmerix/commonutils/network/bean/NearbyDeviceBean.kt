/*
 * Splits scan results into bindable and unknown lists, both starting empty.
 */
package com.obmerix.commonutils.network.bean

import java.util.ArrayList

class NearbyDeviceBean {
    var bindableList: ArrayList<ScanBean> = ArrayList();
    var unknownList: ArrayList<ScanBean> = ArrayList();
}
