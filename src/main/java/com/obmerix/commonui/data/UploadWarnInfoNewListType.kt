/*
 * Keeps ArrayList<ErrorCodeBean> as a runtime type so Gson can build typed list elements.
 */
package com.obmerix.commonui.data

import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.bean.ErrorCodeBean

import java.util.ArrayList

class UploadWarnInfoNewListType : TypeToken<ArrayList<ErrorCodeBean>>()
