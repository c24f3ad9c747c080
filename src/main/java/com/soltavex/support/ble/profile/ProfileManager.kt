package com.soltavex.support.ble.profile

import java.util.UUID

/**
 * The GATT layout of a device: the service with its write and notify characteristics, and
 * alternates tried in order (index i of each array belongs together) when the service is absent.
 */
abstract class ProfileManager {
    abstract val service: UUID
    abstract val notify: UUID
    abstract val write: UUID
    abstract val serviceArray: ArrayList<UUID>
    abstract val notifyArray: ArrayList<UUID>
    abstract val writeArray: ArrayList<UUID>
}
