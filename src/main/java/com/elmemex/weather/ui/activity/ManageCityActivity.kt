/*
 * Shows the saved cities as a vertical list, each row built from an entry of HomeActivity_w.citys
 * plus the weather cached as JSON in SPUtil under that city's code. Tapping a row or confirming a
 * long-press removal posts an EventBus message carrying the row's position or its city. A tap also
 * closes the screen. This screen never edits HomeActivity_w.citys itself.
 */
package com.elmemex.weather.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.base.util.toast
import com.elmemex.base.widget.ActionBar
import com.elmemex.weather.R
import com.elmemex.weather.adapter.ManageCityAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.ManageCityBean
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import org.greenrobot.eventbus.EventBus

class ManageCityActivity : BaseActivity(), BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLongItemClickListener {
    /**
     * Rows shown by the adapter, filled in initData in the same order as HomeActivity_w.citys, so
     * a row position doubles as an index into that list.
     */
    private val list = ArrayList<ManageCityBean>()
    private var adapter: ManageCityAdapter?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_manage_city
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        findViewById<ActionBar>(R.id.actionBar1).setCenterText(R.string.cityManager)
        findViewById<ActionBar>(R.id.actionBar1).setLeftIcon(R.drawable.ic_back_24dp) { finish() }
        // The add button opens ChooseCityActivity and closes this screen rather than waiting for a
        // result.
        findViewById<ActionBar>(R.id.actionBar1).setRightIcon(R.drawable.ic_add_black_24dp) {
            startActivity(Intent(this, ChooseCityActivity::class.java))
            finish()
        }
        adapter = ManageCityAdapter(this, list, R.layout.item_city)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.searchResultView).layoutManager = manager
        findViewById<RecyclerView>(R.id.searchResultView).adapter = adapter
        adapter?.setListent(this)
        adapter?.setLongListener(this)
    }

    override fun initData() {
        super.initData()
        HomeActivity_w.citys.forEach {
            // If no usable weather is parsed, cityWeather is null and the safe calls below leave
            // skycon and temperature null instead of failing.
            val cityWeather = GsonUtils.parseObject<CityWeather>(SPUtil.getInstance().getString(it.cityCode), CityWeather::class.java)
            val bean = ManageCityBean()
            bean.address = it.address
            bean.city = it.cityName
            bean.skycon = cityWeather?.realTimeBean?.result?.skycon
            bean.temperature = cityWeather?.realTimeBean?.result?.temperature
            list.add(bean)
        }
    }

    override fun onItemClick(parent: View?, position: Int) {
        // Sends the tapped row's position, which is also its index in HomeActivity_w.citys, to
        // whichever subscriber handles chooseCity.
        EventBus.getDefault().post(EventBusMsg().apply {
            type = MsgType.chooseCity
            data = position
        })
        finish()
    }

    override fun onLongItemClick(parent: View?, position: Int) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.remove)
        dialog.setMessage(R.string.inquiryRemove)
        dialog.setPositiveButton(R.string.yes) { _, _ ->
            // The first city in the list cannot be removed
            if (position == 0) {
                toast(this, R.string.tipsNoRemove)
            } else {
                // The city is read from HomeActivity_w.citys before the local row is dropped; for
                // example, confirming on row 2 posts citys[2] and then removes list[2], which only
                // match while both lists keep the same order.
                EventBus.getDefault().post(EventBusMsg().apply {
                    type = MsgType.deleteCity
                    data = HomeActivity_w.citys[position]
                })
                list.removeAt(position)
                // Redraws every row, so the rows after the removed one report their new positions
                // on later clicks.
                adapter?.notifyDataSetChanged()
            }
        }
        dialog.setNegativeButton(R.string.no) { _, _ -> }
        dialog.show()
    }
}
