/*
 * Pairs an integer image id with a title text.
 */
package com.obmerix.commonutils.network.bean

class MenuBean(
    var imgId: Int,
    var title: String
)
