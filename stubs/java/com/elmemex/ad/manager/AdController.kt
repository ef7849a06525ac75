// Stand-in for the ad SDK module's AdController (com.elmemex.ad.manager, not part of this
// repository): it keeps the containers it is given and shows no ad in them.
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup

class AdController private constructor() {
    class Builder(activity: Activity, place: String) {
        fun setContainer(container: ViewGroup?) = this
        fun setBannerContainer(container: ViewGroup?) = this
        fun create() = AdController()
    }

    fun show() {}

    fun destroy() {}
}
