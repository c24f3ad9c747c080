/*
 * Serializable display record: an integer icon and power unit, with optional fields defaulting to
 * empty strings.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

class DeviceShowBean(var icon : Int, var powerUnit:String,
                     var shifterType:String = "", var name:String = "",
                     var url:String = "") : Serializable
