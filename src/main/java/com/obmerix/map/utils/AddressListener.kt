/*
 * Receives an address text and its coordinates; MapUtils.getAddress invokes it on the main thread.
 */
package com.obmerix.map.utils

interface AddressListener {
    fun resultAddress(address: String, lat: String, lng: String)
}
