/*
 * Holds one device's record as a mutable Serializable bean, where almost every value is text that
 * starts as an empty string. Nested objects start as null, and a few Boolean and Int flags have
 * fixed defaults. Java serialization of an instance works only if every non-null nested object is
 * serializable as well.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

class DeviceBean : Serializable {
    var id:String="";
    var iccid:String="";
    var imei:String="";
    var mac:String="";
    var name:String="";
    /**
     * Null until it is assigned, so readers must null-check it before using its version fields.
     */
    var newestVersion: DeviceFirmwareVersionBean?=null; //设备最新固件版本
    var number:String="";
    /**
     * Kept as text, not as a Boolean, so checks on it compare string values.
     */
    var online:String="";
    var password:String="";
    var power:String="";
    var powerPercent:String="";
    var shake:String="";
    var shakeLevel:String="";
    var shakeTime:String="";
    var status:String="";
    var gLat:String="";
    var gLng:String="";
    var gTime:String="";
    var statusStr:String="";
    var tracking:String="";
    var trackingIntervel:String="";
    var type:String="";
    var lock_uid:String="";
    var uid:String="";
    var useStatus:String="";
    var groupType:String="";
    var groupIds:String="";
    var groupAdmin:String="";
    var position:String="";
    var fmId:String="";
    var houseId:String="";
    var houseName:String="";
    var familyName:String="";
    var swtch:String="";
    var networkWay:String="";
    var typeKey:String="";
    var othersConfig:String="";
    var productKey:String="";
    var sTime:String="";
    /**
     * Typed as nullable but starts as an empty list, so readers must handle both an empty list and
     * an assigned null.
     */
    var kitBeanList:ArrayList<KitBean>?=ArrayList<KitBean>(); // 设备对应的配件设备关系列表
    var childId:String="";
    var parentId:String="";
    var exist = false
    var isCheck=false
    var extenChildId: String="";
    var switchNum: String="";
    var extenName: String="";
    var temperature: String="";
    var permissionType:String="";
    var typeVo:TypeVo?=null;
    var lock:LockBean?=null;
    var typeName:String?=null;
    /**
     * Int inferred from the literal, and zero until it is assigned.
     */
    var typeIconId=0;
    var userVo: User?=null;
    var icon:String="";
    var gsm:String="";
    var gpsNumber:String="";
    //    固件版本
    var firmwareVersion:String="";
    var deviceType:String="";
    var upgradeFileUrl:String="";
    var remarks:String="";
    /**
     * Defaults to true, unlike the other Boolean flags, which start false.
     */
    var isLoadCache=true
    var shareMode=""
    var isShowMode=true
    var nameAlias=""

}
