/*
 * A callback through which an implementer receives a LocationInfo result.
 */
package com.obmerix.commonutils.network

interface LocationInfoListener {

    fun resultInfo(info: LocationInfo)

}
