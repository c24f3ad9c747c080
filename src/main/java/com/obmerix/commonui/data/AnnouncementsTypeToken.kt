package com.obmerix.commonui.data

import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.bean.InfosBean
import java.util.ArrayList

/****************************************
 * 功能说明: 获取公告
 *
 ***************************************/
class AnnouncementsTypeToken : TypeToken<ArrayList<InfosBean>>() {
}
