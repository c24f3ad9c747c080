package com.obmerix.map.utils

/**
 * Receives both addresses together; either one may be the unknown-address text.
 */
interface StartAndEndAddressListener {

    /**
     * 获取开始和结束的地址
     * @param startAddress 开始的地址
     * @param endAddress 结束的地址
     */
    fun resultAddress(startAddress:String, endAddress:String)

}
