/*
 * A call's reply, holding the decoded result model, which may be null.
 */
package com.soltavex.support.ble.core

interface IResp<T> {
    val result: T?
}
