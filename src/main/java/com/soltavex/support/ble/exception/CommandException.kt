/*
 * Wraps a command's failure with code 20, naming the command and the cause's message.
 */
package com.soltavex.support.ble.exception

import com.soltavex.support.ble.core.ICommand

class CommandException(command: ICommand<*>, cause: Throwable) : BleException(20, "$command failed: ${cause.message}", cause)
