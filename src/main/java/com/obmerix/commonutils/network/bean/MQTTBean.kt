/*
 * Carries one message's values, all as mutable strings: ride figures, lock and light state,
 * position, errors, counters and identifiers.
 */
package com.obmerix.commonutils.network.bean

/**
 * Every constructor argument is required and non-null, so a sender must fill all thirty-seven.
 * Values that read like numbers, such as speed or timestamp, stay text, and callers parse them
 * themselves.
 */
class MQTTBean(
    var title: String,
    var content: String,
    var type: String,
    var status: String,
    var device: String,
    var lockStatus: String,
    var recordId: String,
    var kilometre: String,
    var duration: String,
    var totalDuration: String,
    var cyclingTime: String,
    var cyclingDistance: String,
    var timestamp: String,
    var achievementType: String,
    var name: String,
    var number: String,
    var userType: String,
    var lat: String,
    var lng: String,
    var mac: String,
    var scooterPower: String,//电机电量
    var speed: String,           //实时速度
    var maxSpeed: String,     //最高速度
    var avgSpeed: String,   //平均速度
    var lightModel: String,      //车灯模式
    var ridingMileage: String,        //骑行里程
    var totalMileage: String,       //总里程
    var remainMileage: String,         //剩余里程
    var rideStatus: String,    //骑行状态
    var eventType: String,
    var gear: String,      //档位
    var errorCode: String,
    var errorInfo: String,       //错误状态
    var calorie: String,                //卡路里
    var totalCalorie: String,            //总卡路里
    var enclosureName: String,
    var uuid: String
)
