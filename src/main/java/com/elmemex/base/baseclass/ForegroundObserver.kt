package com.elmemex.base.baseclass

/** Read by the ad module: false while the user leaves for another app on purpose (login, pay). */
object ForegroundObserver {
    @JvmStatic
    var isShowAd = true
}
