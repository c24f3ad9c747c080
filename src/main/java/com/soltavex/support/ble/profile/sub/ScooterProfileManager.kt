/*
 * Supplies the scooter profile's BLE service, notify and write characteristic UUIDs to
 * ProfileManager, both as single values and as one-element lists holding a second UUID family.
 */
package com.soltavex.support.ble.profile.sub

import com.soltavex.support.ble.profile.ProfileManager
import java.util.UUID

class ScooterProfileManager : ProfileManager(){
  /**
   * Each getter parses its UUID again on every access.
   */
  override val service: UUID
    get() =UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
  override val notify: UUID
    get() = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
  override val write: UUID
    get() =UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
  /**
   * Every call builds a new list, so changes a caller makes to it are not kept.
   */
  override val serviceArray: ArrayList<UUID>
    get() =arrayListOf(UUID.fromString("6e400001-e6ac-a7e7-b1b3-e699bae80060"))
  override val notifyArray: ArrayList<UUID>
    get() = arrayListOf(UUID.fromString("6e400003-e6ac-a7e7-b1b3-e699bae80060"))
  override val writeArray: ArrayList<UUID>
    get() = arrayListOf(UUID.fromString("6e400002-e6ac-a7e7-b1b3-e699bae80060"))
}
