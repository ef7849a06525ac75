package com.elmemex.weather.ui.activity

import android.widget.ArrayAdapter
import android.widget.ListView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/** Picks a city from res/raw/cities.json and posts it as MsgType.addCity. */
class ChooseCityActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_choose_city

    override fun initView() {
        val json = resources.openRawResource(R.raw.cities).bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        val cities = (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            CityBean().apply {
                cityName = o.getString("name")
                city = cityName
                province = o.getString("province")
                address = province + cityName
                latitude = o.getString("latitude")
                longitude = o.getString("longitude")
                cityCode = o.getString("code")
            }
        }
        val list = findViewById<ListView>(R.id.cityList)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            cities.map { "${it.cityName}  ${it.province}" })
        list.setOnItemClickListener { _, _, position, _ ->
            EventBus.getDefault().post(EventBusMsg(type = MsgType.addCity, data = cities[position]))
            finish()
        }
    }
}
