package com.obmerix.commonutils.network.bean

class LastRideDataBean {
    //id
    var id: String = ""
    //开始时间
    var startDate: String = ""
    //结束时间
    var endDate: String = ""
    //设备id
    var imei: String = ""
    //设备用户id
    var uid: String = ""
    //骑行状态：0骑行中，1骑行完成
    var rideStatus: String = ""
    //开始位置 纬度
    var startLat: String = ""
    //开始位置 经度
    var startLng: String = ""
    //结束位置 纬度
    var endLat: String = ""
    //结束位置 经度
    var endLng: String = ""
    //骑行里程， 单位米
    var kilometre: String = ""
    //开始位置 纬度(GCJ-02)
    var cnStartLat: String = ""
    //开始位置 经度(GCJ-02)
    var cnStartLng: String = ""
    //结束位置 纬度(GCJ-02)
    var cnEndLat: String = ""
    //结束位置 经度GCJ-02
    var cnEndLng: String = ""
    //骑行消耗卡路里
    var calorie: String = ""
    //累计骑行卡路里
    var totalCalorie: String = ""
    //骑行时长 秒
    var duration: String = ""
    //累计骑行时长
    var totalDuration: String = ""
    //骑行路线
    var jsonData: String = ""
    //开始位置描述
    var startAddress: String = ""
    //结束位置描述
    var endAddress: String = ""
    //用户设置骑行目标公里
    var kilometreTarget: String = ""
    //用户设置骑行目标骑行时长 以秒为单位
    var durationTarget: String = ""
    //骑行途中停车时长 秒
    var stopTime: String = ""
    //骑行途中停车时刻 时间戳
    var stopDuration: String = ""
    //定位类型 M 标识手机定位 否则设备定位
    var locationType: String = ""
    //电池电压 单位：V
    var batVoltage: String = ""
    //电池电流 单位：AH
    var current: String = ""
    //电池功率 单位：W
    var scooterPower: String = ""
    //当前速度 单位：km/h
    var speed: String = ""
    //最大速度
    var maxSpeed: String = ""
    //平均速度
    var avgSpeed: String = ""
    //头灯状态 0全关 1开闪烁 2开常亮
    var lightModel: String = ""
    //骑行里程 单位:Km
    var ridingMileage: String = ""
    //累计骑行里程 单位:Km
    var totalMileage: String = ""
    //剩余里程 单位:Km
    var remainMileage: String = ""
    //档位 1/2/3
    var gear: String = ""
    //骑行开始时的累计骑行里程 单位:km
    var startTotalMileage: String = ""
    //骑行结束时的累计骑行里程 单位:km
    var endTotalMileage: String = ""
    //骑行开始时的累计骑行卡路里
    var startTotalCalorie: String = ""
    //骑行结束时的累计骑行卡路里
    var endTotalCalorie: String = ""
}
