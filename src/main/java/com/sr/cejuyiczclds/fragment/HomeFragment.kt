/*
 * Home screen fragment that turns each tile of its layout into a tool launcher. initView calls
 * initClick, which uses requireView, so it must run only after the layout view exists. Most tiles
 * either start a tool activity directly or go through askPermission, which shows a Chinese
 * explanation dialog before the system prompt and starts the activity only when every listed
 * permission is granted. The distance tile first checks GetDataUtils.isVip(). The flashlight tile
 * toggles shared FlashLightManager state instead of navigating, and onDestroy kills the
 * flashlight.
 */
package com.sr.cejuyiczclds.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.Permission
import com.hjq.permissions.PermissionHandler
import com.hjq.permissions.XXPermissions
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.activity.CompassActivity
import com.sr.cejuyiczclds.activity.CycleRulerActivity
import com.sr.cejuyiczclds.activity.HandleActivity
import com.sr.cejuyiczclds.activity.HorizontalActivity
import com.sr.cejuyiczclds.activity.MagnifierActivity
import com.sr.cejuyiczclds.activity.MirrorActivity
import com.sr.cejuyiczclds.activity.PayActivity
import com.sr.cejuyiczclds.activity.RangingActivity
import com.sr.cejuyiczclds.activity.RulerActivity2
import com.sr.cejuyiczclds.activity.SettingActivity
import com.sr.cejuyiczclds.activity.SoundActivity
import com.sr.cejuyiczclds.flashlight_controller.FlashLightManager
import com.sr.cejuyiczclds.utils.GetDataUtils

class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_cjy
    }

    override fun initView() {
        initClick()
    }

    private fun initClick() {
        // 设置按钮
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ruler).setOnClickListener {
            startActivity(Intent(context, RulerActivity2::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.compass).setOnClickListener {
            // Fine and coarse location are requested together, so the compass opens only when both
            // are granted.
            askPermission(
                listOf(
                    Permission.ACCESS_FINE_LOCATION,
                    Permission.ACCESS_COARSE_LOCATION
                ), "指南针页面需要显示您所在位置的经纬度与街道信息，因此需要定位权限，是否允许申请该权限？"
            ) {
                startActivity(Intent(context, CompassActivity::class.java))
            }

        }
        requireView().findViewById<LinearLayout>(R.id.decibelMeter).setOnClickListener {
            askPermission(listOf(Permission.RECORD_AUDIO), "分贝功能需要录制环境声音，需要获取录音机权限，是否允许应用申请该权限？") {
                startActivity(Intent(context, SoundActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.measuring).setOnClickListener {
            // Non-VIP users are sent to PayActivity with no permission prompt; VIP users get the
            // camera request before RangingActivity.
            if (GetDataUtils.isVip()) {
                askPermission(listOf(Permission.CAMERA), "测量距离需要打开相机查看周围情况，需要获取相机权限，是否允许应用申请该权限？") {
                    startActivity(Intent(context, RangingActivity::class.java))
                }
            } else {
                startActivity(Intent(context, PayActivity::class.java))
            }


        }
        requireView().findViewById<RelativeLayout>(R.id.protractor).setOnClickListener {
            askPermission(listOf(Permission.CAMERA), "量角器需要打开相机查看周围情况，需要获取相机权限，是否允许应用申请该权限？") {
                startActivity(Intent(context, CycleRulerActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.gradienter).setOnClickListener {
            startActivity(Intent(context, HorizontalActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.illustration).setOnClickListener {
            askPermission(listOf(Permission.CAMERA), "挂画校对需要打开相机查看周围情况，需要获取相机权限，是否允许应用申请该权限？") {
                startActivity(Intent(context, HandleActivity::class.java))
            }
        }
        // The singleton is initialized with this fragment's context each time the clicks are
        // wired, before the flashlight tile can be tapped.
        FlashLightManager.getInstance().init(context)
        requireView().findViewById<RelativeLayout>(R.id.flashlight).setOnClickListener {
            // Toggles by passing the negation of the current state: if flashLightState is false,
            // this calls startFlashLight(true).
            FlashLightManager.getInstance().startFlashLight(!FlashLightManager.getInstance().flashLightState)
        }
        requireView().findViewById<RelativeLayout>(R.id.mirror).setOnClickListener {
            askPermission(listOf(Permission.CAMERA), "高清镜子需要打开相机查看周围情况，需要获取相机权限，是否允许应用申请该权限？") {
                startActivity(Intent(context, MirrorActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.magnifier).setOnClickListener {
            askPermission(listOf(Permission.CAMERA), "放大镜需要打开相机查看周围情况，需要获取相机权限，是否允许应用申请该权限？") {
                startActivity(Intent(context, MagnifierActivity::class.java))
            }
        }
    }

    /**
     * Builds one XXPermissions request for the given permission list and routes the launch through
     * a custom interceptor, so the user sees msg in a dialog before any system prompt; method is
     * the follow-up action and runs only on full grant.
     */
    private fun askPermission(permission: List<String>, msg: String, method: () -> Unit) {
        ForegroundObserver.isShowAd = false
        XXPermissions.with(this)
            .permission(permission)
            .interceptor(object : OnPermissionInterceptor {

                // Replaces the direct system request: the real request goes through
                // PermissionHandler.request only after the user taps 允许, passing this interceptor
                // back in.
                override fun launchPermissionRequest(
                    activity: Activity,
                    allPermissions: List<String>,
                    callback: OnPermissionCallback?
                ) {
                    // Tapping 不允许 just closes the dialog without calling the callback, so method
                    // does not run.
                    AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("允许") { _, _ ->
                            PermissionHandler.request(
                                activity,
                                allPermissions,
                                callback,
                                this
                            )
                        }
                        .setNegativeButton("不允许") { _, _ ->
                        }
                        .show()
                }
            })
            .request { permissions, all ->
                if (all) {
                    // all is true only when every requested permission was granted; a partial
                    // grant leaves the user on this screen.
                    method()
                }
            }
    }

    /**
     * Runs e only when location services are usable or the user declines to enable them. If
     * neither the GPS nor the network provider is on, a dialog offers the location settings screen
     * with request code 101, and in that branch e is not called. If context is null or the service
     * is not a LocationManager, it returns without calling e.
     */
    private fun toWeatherAct(e: () -> Unit) {
        val mLocationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return
        if (!(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        ) {
            AlertDialog.Builder(context)
                .setMessage(R.string.openLocation)
                .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        ), 101
                    )
                }
                .setNegativeButton(R.string.no) { _: DialogInterface?, _: Int ->
                   e()
                }
                .show()
        } else {
            e()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the init call in initClick, so FlashLightManager is released when the
        // fragment is destroyed.
        FlashLightManager.getInstance().killFlashLight()
    }

}
