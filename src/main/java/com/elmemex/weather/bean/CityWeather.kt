package com.elmemex.weather.bean

/** Weather of a city as stored under its city code; realTimeBean is the API's realtime answer. */
class CityWeather {
    var realTimeBean: RealTimeBean? = null

    class RealTimeBean {
        var status: String? = null
        var result: Result? = null
    }

    class Result {
        var temperature: Double? = null
        var skycon: String? = null
        var description: String? = null
    }
}
