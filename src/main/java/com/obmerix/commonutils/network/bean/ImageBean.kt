package com.obmerix.commonutils.network.bean

/**
 * 图片
 * imageUrls  图片路径
 * imageWidths  图片宽度
 * imageHeights 图片高度
 */
class ImageBean {
    var imageId: String = ""
    /**
     * Each field is a single String that stays empty until assigned.
     */
    var imageUrls: String = ""
    var imageWidths: String = ""
    var imageHeights: String = ""
}
