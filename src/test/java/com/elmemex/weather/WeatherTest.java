/*
 * Robolectric tests of the weather home screen against a local WeatherServer, whose address
 * reaches the app through the weather.url system property, set once for the class. start empties
 * the cities kept in HomeActivity_w's companion, can store a city list as JSON under city_info,
 * and builds the activity. await polls while idling the main looper. Location answers go to the
 * registered listeners through amapAnswers. The tests check the pages, the weather stored per city
 * code, the background type and the manage and choose screens.
 */
package com.elmemex.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.amap.api.location.*;
import com.elmemex.base.util.SPUtil;
import com.elmemex.weather.bean.CityBean;
import com.elmemex.weather.ui.activity.*;
import com.elmemex.weather.wight.*;
import com.google.gson.Gson;
import com.sr.stub.WeatherServer;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeatherTest {
    static WeatherServer server;
    ActivityController<HomeActivity_w> home;

    @BeforeClass public static void up() throws Exception {
        server = WeatherServer.start();
        System.setProperty("weather.url", server.url());
    }

    @AfterClass public static void down() { server.stop(); }

    /**
     * Destroys the last home screen built; the first test also destroys its first screen by hand
     * before building a second.
     */
    @After public void tearDown() { if (home != null) home.destroy(); }

    static CityBean city(String name, String code, String lat, String lng) {
        CityBean b = new CityBean();
        b.setCityName(name); b.setCityCode(code); b.setLatitude(lat); b.setLongitude(lng);
        return b;
    }

    static void await(BooleanSupplier ok) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about 10 s, before the final assert.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ok.getAsBoolean());
    }

    HomeActivity_w start(CityBean... cached) {
        // The city list sits in a companion object, which outlasts each activity, so it is emptied
        // before a new build.
        HomeActivity_w.Companion.getCitys().clear();
        // With no arguments nothing is written and city_info keeps whatever it holds.
        if (cached.length > 0) SPUtil.getInstance().putString("city_info", new Gson().toJson(cached));
        home = Robolectric.buildActivity(HomeActivity_w.class).setup();
        return home.get();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test public void startRestoresCitiesAndLocationFails() throws Exception {
        HomeActivity_w a = start(); // nothing cached: loading until AMap answers
        assertTrue(a.getLoadingDialog().isShowing());
        AMapLocation err = new AMapLocation("");
        err.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        err.setErrorInfo("UnknownHostException: apilocate.amap.com");
        amapAnswers(a, err);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.getLoadingDialog().isShowing());
        home.destroy();
        // The second build restores both saved cities as pager pages.
        a = start(city("上海", "310100", "31.2304", "121.4737"), city("北京", "110100", "39.9042", "116.4074"));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPage)).getAdapter().getCount());
        AMapLocation here = new AMapLocation("");
        here.setCity("苏州"); here.setLatitude(31.3); here.setLongitude(120.6);
        amapAnswers(a, here); // a later fix goes in front of the saved cities
        List<String> names = new ArrayList<>();
        for (CityBean b : HomeActivity_w.Companion.getCitys()) names.add(b.getCityName());
        assertEquals(Arrays.asList("苏州", "上海", "北京"), names);
    }

    // Under Robolectric AMap binds APSService but its request never reaches it (even given the real
    // service's binder), so the listener the activity registered gets what AMap would answer.
    static void amapAnswers(HomeActivity_w a, AMapLocation loc) throws Exception {
        // A Kotlin by-lazy property is backed by a field with the $delegate suffix; getValue
        // creates the client or returns the existing one.
        java.lang.reflect.Field f = HomeActivity_w.class.getDeclaredField("mLocationClient$delegate");
        f.setAccessible(true);
        // Two reflective steps: field b of the client, then list field e of that object, whose
        // elements are cast to listeners.
        Object client = ((kotlin.Lazy<?>) f.get(a)).getValue(), d = field(client, "b");
        // Iterates over a copy, so a listener that unregisters during the callback does not change
        // the list being walked.
        for (Object l : new ArrayList<>((List<?>) field(d, "e"))) ((AMapLocationListener) l).onLocationChanged(loc);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test public void pageShowsStoresAndPaintsWeather() throws Exception {
        HomeActivity_w a = start(city("上海", "310100", "31.2304", "121.4737"), city("近北京", "123456", "39.5", "116.9"));
        ViewPager pager = a.findViewById(R.id.viewPage);
        DynamicWeatherView dynamic = a.findViewById(R.id.dynamic);
        // Waits until the second city's weather is stored and the dynamic background has a type.
        await(() -> SPUtil.getInstance().getString("123456") != null && dynamic.getType() != null);
        android.view.View page = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("12°", text(page, R.id.weatherTemperature));
        assertEquals("雨", text(page, R.id.weatherSky));
        // Weather is stored as JSON under each city code.
        assertTrue(SPUtil.getInstance().getString("310100").contains("\"skycon\":\"RAIN\""));
        assertTrue(dynamic.getType() instanceof RainTypeImpl);
        assertTrue(SPUtil.getInstance().getString("123456").contains("CLEAR_DAY")); // nearest: 北京
        pager.setCurrentItem(1);
        // Turning to the clear-day page changes the background from the rain type to the bitmap
        // type.
        assertTrue(dynamic.getType() instanceof BitmapTypeImpl);
    }

    @Test public void manageAndChooseCities() throws Exception {
        HomeActivity_w a = start(city("上海", "310100", "31.2304", "121.4737"), city("北京", "110100", "39.9042", "116.4074"),
                city("哈尔滨", "230100", "45.8038", "126.5350"));
        ViewPager pager = a.findViewById(R.id.viewPage);
        await(() -> SPUtil.getInstance().getString("110100") != null);
        RecyclerView list = manage();
        // Row 1 is 北京, showing the temperature and sky code from its stored weather.
        assertEquals("3° CLEAR_DAY", text(list.getChildAt(1), R.id.itemCityWeather));
        list.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        list = manage();
        list.getChildAt(0).performLongClick();
        // Confirms removal of the first city, which is refused with a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第一个城市不能删除", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getAdapter().getCount()); // the middle page went, each page shows its own city
        Set<String> shown = new HashSet<>();
        // Only attached fragments are counted, because the pager may still hold a detached one.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (!f.isDetached()) shown.add(text(f.getView(), R.id.weatherCity));
        assertEquals(new HashSet<>(Arrays.asList("上海", "哈尔滨")), shown);
        ((android.view.ViewGroup) list.getRootView().findViewById(R.id.actionBar1)).getChildAt(1).performClick(); // +
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        choose("武汉"); // a new page
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        choose("上海"); // known: its page shows
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // From 3 pages, 北京 through 成都 bring the count to 10, and 重庆 and 西安 are refused with the
        // limit toast.
        for (String n : "北京 广州 深圳 杭州 苏州 南京 成都 重庆 西安".split(" ")) choose(n);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast());
    }

    static RecyclerView manage() {
        // Builds a new manage screen on each call, so its list shows the current cities.
        RecyclerView list = Robolectric.buildActivity(ManageCityActivity.class).setup().get().findViewById(R.id.searchResultView);
        ShadowLooper.idleMainLooper();
        return list;
    }

    static void choose(String name) {
        ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView lv = c.findViewById(R.id.cityList);
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i).toString().startsWith(name + " "))
                lv.performItemClick(null, i, i);
        // The chooser finishes after every pick, whether the city was added, already present or
        // refused.
        assertTrue(c.isFinishing());
    }
}
