package com.elmemex.weather.bean

class CityBean {
    var address: String? = null
    var cityName: String? = null
    var cityCode: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var province: String? = null
    var city: String? = null
    var county: String? = null
}
