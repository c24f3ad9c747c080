/*
 * Serializable UI state holding a nullable size, position and color status.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

class GearUiBean( var size: Int?,  var position: Int? ,var colorStatus: Int?) : Serializable
