/*
 * Shows a swipeable pager with one weather page per city. The city list lives in the companion
 * `citys` list: it is filled from the JSON stored under `CITYS_INFO`, given a located city at
 * index 0 after a one-shot AMap fix, and edited through EventBus messages. The inner adapter
 * builds or reuses a `WeatherFragmentNew` per city and caches it by position in `childFragment`.
 * Each adapter refresh also updates the indicator and saves the list. Sky values from
 * `changeBackground` are kept per city code and drawn on `dynamic` only for the page on screen.
 * They are drawn again when that page is selected.
 */
package com.elmemex.weather.ui.activity

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.EventBusUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.fragment.WeatherFragmentNew
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.wight.BitmapTypeImpl
import com.elmemex.weather.wight.RainTypeImpl
import kotlinx.android.synthetic.main.fragment_home_new.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity_w : BaseActivity() {

    companion object {
        /**
         * Key under which the whole city list is saved and read back as a JSON string.
         */
        val CITYS_INFO = "city_info"

        /**
         * Set in `initView` from the device locale: a language containing "zh" gives `zh_CN`, and
         * any other language of two or more letters gives `en_US`.
         */
        var language: Language = Language.zh_CN

        /**
         * City code given to the city built from a location fix, so that the located city can be
         * recognised at index 0.
         */
        val LOCATION_CODE = "000000"

        /**
         * Held in the companion, so it outlives any one activity instance. `initView` parses the
         * stored list only while this list is empty.
         */
        val citys: ArrayList<CityBean> by lazy {
            ArrayList<CityBean>()
        }
    }

    private val pageAdapter by lazy {
        WeatherPageAdapter(supportFragmentManager)
    }

    /**
     * Fragments indexed like `citys`. `getItem` reuses an entry only when its latitude and
     * longitude arguments match the city at that position.
     */
    private val childFragment: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    /**
     * Last sky value received per city code. It is filled by `changeBackground` and read when a
     * page is selected.
     */
    private val savedBackground: HashMap<String, String> by lazy {
        HashMap<String, String>()
    }

    /**
     * Rain and bitmap renderers both draw into `dynamic`; `setBackground` picks which one is
     * active.
     */
    private val rain by lazy {
        RainTypeImpl(
            this,
            dynamic
        )
    }

    private val bitmapType by lazy {
        BitmapTypeImpl(this, dynamic)
    }

    private val mLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(applicationContext)
    }
    private val mLocationOption: AMapLocationClientOption by lazy {
        AMapLocationClientOption()
    }

    override fun getLayoutId() = R.layout.fragment_home_new

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        // `locales` exists from API 24; older versions read the single `locale` field.
        val locale = if (Build.VERSION.SDK_INT >= 24) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }
        val language = locale.language
        if (language.length >= 2) {
            if (language.contains("zh")) {
                HomeActivity_w.language = Language.zh_CN
            } else {
                HomeActivity_w.language = Language.en_US
            }
        }
        EventBusUtils.register(this)
        // 加载缓存数据
        val citysInfo = SPUtil.getInstance().getString(CITYS_INFO)
        // Stored data is parsed only when a saved string exists and the list is still empty. In
        // every other case the loading view stays up until the location callback calls
        // `dismissLoading`.
        if (citysInfo == null || !citys.isEmpty()) {
            showLoading()
        } else {
            citys.addAll(GsonUtils.parseArray(citysInfo, Array<CityBean>::class.java))
        }
        this.viewPage.adapter = pageAdapter
        this.simplePagerIndicator.setViewPager(viewPage)
        locationClient()
        initClick()
    }

    override fun dismissLoading() {
        super.dismissLoading()
        pageAdapter.notifyDataSetChanged()
        simplePagerIndicator.notifyDataSetChanged()
    }

    private fun initClick() = add.run {
        setOnClickListener {
            startActivity(Intent(this@HomeActivity_w, ManageCityActivity::class.java))
        }
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Guards against a selection arriving for a position the list no longer has.
                if (position >= citys.size) return
                val bean = citys[position]
                // A city with no sky received yet keeps whatever background is already showing.
                val background = savedBackground[bean.cityCode] ?: return
                setBackground(background)
            }
        })
    }

    fun setVis(vis: Boolean) {
        if (vis) {
            dynamic.visibility = View.VISIBLE
        } else {
            dynamic.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addOrDeleteCity(msg: EventBusMsg): Unit = msg.run {
        // Every subscriber here receives every `EventBusMsg`, so each one filters by `type` first.
        if (type != MsgType.addCity && type != MsgType.deleteCity) return
        val bean = data as? CityBean ?: return
        if (type == MsgType.addCity) {
            // Duplicates are matched on the latitude and longitude strings, not on city code. An
            // existing city is only scrolled to.
            val index =
                citys.indexOfFirst { it.latitude == bean.latitude && it.longitude == bean.longitude }
            if (index != -1) {
                viewPage.currentItem = index
                return@run
            }
            // The list is capped at 10. Adding an 11th city shows a tip and changes nothing.
            if (citys.size >= 10) {
                toast(this@HomeActivity_w, R.string.tipsMaxCity)
                return@run
            }
            citys.add(bean)
            pageAdapter.notifyDataSetChanged()
            viewPage.currentItem = citys.size - 1
        } else if (type == MsgType.deleteCity) {
            citys.remove(bean)
            // The cached fragment for the removed city is dropped as well, so the cache stays
            // aligned with `citys`. For example, removing B from [A,B,C] leaves the cache as
            // [A,C].
            val f = childFragment.firstOrNull {
                it.arguments?.getString(WeatherFragmentNew.LATITUDE_KEY) == bean.latitude
                        && it.arguments?.getString(WeatherFragmentNew.LONGITUDE_KEY) == bean.longitude
            }
            f?.run { childFragment.remove(this) }
            pageAdapter.notifyDataSetChanged()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseCity(msg: EventBusMsg): Unit = msg.run {
        if (type != MsgType.chooseCity) return
        // An index that is not an `Int`, or that lies past the end of the list, is ignored.
        val index = (msg.data as? Int) ?: return@run
        if (citys.size > index) {
            viewPage.currentItem = index
        }
    }

    /**
     * No thread mode is given, so EventBus runs this handler on the thread that posted the
     * message.
     */
    @Subscribe
    fun changeBackground(msg: EventBusMsg): Unit = msg.run {
        if (type != MsgType.changeBackground) return
        // Both bundle values and a known city are required; if any is missing, nothing is stored.
        val cityCode = msg.bundle.getString("city_code") ?: return
        val bean = citys.firstOrNull { it.cityCode == cityCode } ?: return
        val sky = msg.bundle.getString("city_sky") ?: return
        savedBackground[cityCode] = sky
        // Only the city on screen repaints now. Other cities just record the sky for
        // `onPageSelected`.
        if (viewPage.currentItem < citys.size && bean == citys[viewPage.currentItem]) {
            setBackground(sky)
        }
    }

    private fun setBackground(sky: String) {
        if (dynamic.visibility == View.GONE) dynamic.visibility = View.VISIBLE
        // Any value other than "RAIN" is passed to the bitmap renderer as a sky name.
        if (sky != "RAIN") {
            bitmapType.sky = sky
            dynamic.type = bitmapType
        } else {
            dynamic.type = rain
            // The rain drawable is loaded once, on the first rain background, and then reused.
            if (rain.mBackground == null) {
                rain.mBackground =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.rain_background
                    )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Requests a single fix in battery-saving mode with address lookup and a 20000 ms HTTP
     * timeout. The result is merged into slot 0 of `citys`.
     */
    private fun locationClient() {
        val mLocationListener = AMapLocationListener {
            // This runs on every outcome, so the loading view shown by `initView` is always
            // cleared, and the adapter and indicator are refreshed.
            dismissLoading()
            if (it != null) {
                if (it.errorCode == 0) {
                    val bean = CityBean()
                    bean.address = it.address
                    bean.cityName = it.city
                    bean.cityCode =
                        LOCATION_CODE
                    bean.latitude = it.latitude.toString()
                    bean.longitude =
                        it.longitude.toString()
                    // The located city is inserted at 0 when the list is empty or slot 0 is not a
                    // located city. It replaces slot 0 only when the coordinates differ; otherwise
                    // no refresh or save happens.
                    if (citys.size == 0 || citys.first().cityCode != LOCATION_CODE) {
                        citys.add(0, bean)
                        pageAdapter.notifyDataSetChanged()
                    } else if (citys.first().run {
                            latitude != it.latitude.toString() || longitude != it.longitude.toString()
                        }) {
                        citys[0] = bean
                        pageAdapter.notifyDataSetChanged()
                    }
                } else {
                    toast(this, R.string.locationFail)
                    Log.e(
                        "AmapError", "location Error, ErrCode:"
                                + it.errorCode + ", errInfo:"
                                + it.errorInfo
                    )
                }
            } else {
                toast(this, R.string.locationFail)
            }
            // The client is stopped and destroyed after the first callback, whether or not the fix
            // succeeded.
            mLocationClient.stopLocation()
            mLocationClient.onDestroy()
        }
        mLocationClient.setLocationListener(mLocationListener)
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption.isNeedAddress = true
        mLocationOption.httpTimeOut = 20000
        mLocationOption.isOnceLocation = true
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.startLocation()
    }

    inner class WeatherPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Called by the pager for positions it has no fragment for. A mismatched cache entry at
         * this position is replaced; a position past the cache end is appended.
         */
        override fun getItem(position: Int): Fragment {
            val currentBean = citys[position]
            val existSameFragment =
                if (childFragment.size > position) childFragment[position].arguments?.getString(WeatherFragmentNew.LATITUDE_KEY) == currentBean.latitude
                        && childFragment[position].arguments?.getString(WeatherFragmentNew.LONGITUDE_KEY) == currentBean.longitude else false
            if (!existSameFragment) {
                val fragment = WeatherFragmentNew.newInstance(currentBean)
                if (childFragment.size > position) {
                    childFragment[position] = fragment
                } else {
                    childFragment.add(fragment)
                }
                return fragment
            } else {
                return childFragment[position]
            }
        }

        override fun getCount() = citys.size

        // Pages are keyed by their city, not by their position, and every page is asked for again
        // after a change, so a removal in the middle leaves no stale page behind.
        override fun getItemId(position: Int) = citys[position].run { "$latitude,$longitude" }.hashCode().toLong()

        /**
         * Returning `POSITION_NONE` makes the pager drop and re-request every page on each
         * refresh.
         */
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        override fun getPageTitle(position: Int) = citys[position].cityName

        /**
         * Every change that refreshes the adapter also saves the full list as JSON under
         * `CITYS_INFO`, so additions, deletions and location updates persist.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            simplePagerIndicator.notifyDataSetChanged()
            SPUtil.getInstance().putString(CITYS_INFO, GsonUtils.parseToJsonString(citys))
        }
    }
}
