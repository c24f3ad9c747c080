package com.obmerix.commonutils.network.bean

/** A tab of the free-setting screens; select 0 = highlighted. */
class TabFreeSetBean {
    var title: String? = null
    var select: Int = 1
}
