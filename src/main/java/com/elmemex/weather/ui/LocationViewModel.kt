/*
 * Gets the device position from the AMap location client and hands it to the caller as a CityBean.
 * startLocation builds a listener, attaches it and the lazily created option to the lazily created
 * client, then starts the client. A non-null result with error code 0 becomes a CityBean tagged
 * with LOCATION_CODE and is passed to success. A null result or any other error code is logged and
 * triggers fail. onCleared stops and destroys the client when the ViewModel is cleared.
 */
package com.elmemex.weather.ui

import androidx.lifecycle.ViewModel
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.iLog
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean

/**
 *  @Description: 定位
 */
@Suppress("NAME_SHADOWING")
class LocationViewModel : ViewModel() {
    //初始化定位client
    private val mLocationClient by lazy { AMapLocationClient(BaseConstant.application) }
    //定位参数
    private val mLocationOption by lazy { AMapLocationClientOption() }

    fun startLocation(success: (CityBean) -> Unit, fail: () -> Unit) {
        //创建定位监听器
        val listener = AMapLocationListener {
            if (it != null) {
                // An errorCode of 0 means a usable fix. Any other value goes to the fail branch,
                // with the code and error info logged.
                if (it.errorCode == 0) {
                    iLog(it.address, "高德定位成功")
                    val loc = CityBean().also { loc ->
                        loc.address = it.address
                        loc.cityCode = LOCATION_CODE
                        // Latitude and longitude are stored as strings converted from the fix's
                        // numeric values. The county field takes the fix's district.
                        loc.latitude = it.latitude.toString()
                        loc.longitude = it.longitude.toString()
                        loc.province = it.province
                        loc.city = it.city
                        loc.county = it.district
                    }
                    success(loc)
                } else {
                    //定位失败
                    iLog(
                        "errorCode:" + it.errorCode + ",errInfo:"
                                + it.errorInfo, "高德定位失败"
                    )
                    fail()
                }
            } else {
                iLog("高德定位失败", "高德定位失败")
                fail()
            }
        }
        //设置定位监听
        mLocationClient.setLocationListener(listener)
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * The client is stopped before onDestroy, so location updates cease before its resources are
     * freed.
     */
    override fun onCleared() {
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

}
