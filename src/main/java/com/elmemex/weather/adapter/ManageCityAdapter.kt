package com.elmemex.weather.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.bean.ManageCityBean

/** Rows of the city manager: name, address and the stored weather ("--" when none). */
class ManageCityAdapter(context: Context, list: List<ManageCityBean>, layoutId: Int) :
    BaseRecyclerAdapter<ManageCityBean>(context, list, layoutId) {

    override fun convert(view: View, item: ManageCityBean, position: Int) {
        view.findViewById<TextView>(R.id.itemCityName).text = item.city ?: ""
        view.findViewById<TextView>(R.id.itemCityAddress).text = item.address ?: ""
        view.findViewById<TextView>(R.id.itemCityWeather).text =
            item.temperature?.let { "${Math.round(it)}° ${item.skycon ?: ""}" } ?: "--"
    }
}
