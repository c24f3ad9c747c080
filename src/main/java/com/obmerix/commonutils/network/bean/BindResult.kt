/*
 * Mutable holder for a bind result's outcome, lock, user and device name strings.
 */
package com.obmerix.commonutils.network.bean

class BindResult {
    var result = ""
    var lockId = ""
    var userId = ""
    var deviceName = ""
}
