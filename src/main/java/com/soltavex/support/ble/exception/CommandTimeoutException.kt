/*
 * Reports, with code 21, that a command got no reply in time.
 */
package com.soltavex.support.ble.exception

import com.soltavex.support.ble.core.ICommand

class CommandTimeoutException(command: ICommand<*>) : BleException(21, "$command timed out")
