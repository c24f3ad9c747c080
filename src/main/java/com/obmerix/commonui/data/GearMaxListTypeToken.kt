/*
 * Captures the type ArrayList<GearMaxBean> so Gson can keep the generic element type at runtime.
 */
package com.obmerix.commonui.data

import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.bean.GearMaxBean

internal class GearMaxListTypeToken : TypeToken<ArrayList<GearMaxBean>>()
