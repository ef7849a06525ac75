/*
 * Grants each user one short trial window and stores it in shared preferences, keyed by the user
 * id parsed from the stored "userbean" JSON. tryTrial writes the expiry time and a used flag, and
 * the other methods read that expiry back. When no user id can be parsed, the key ends in "null",
 * so all such calls share one slot.
 */
package com.sr.cejuyiczclds.utils

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.sr.cejuyiczclds.bean.UserBean

object VipInfo {
    private const val TRY_TRIAL_KEY = "try_trial_k"
    private const val TRY_TRIAL_TIME = "try_trial_time"

    fun trialExpireTime(): Long {
        val user = getUser()
        return SPUtil.getInstance().getLong(TRY_TRIAL_TIME + user?.data?.id)
    }

    fun inTrialTime(): Boolean {
        val user = getUser()
        return System.currentTimeMillis() < SPUtil.getInstance().getLong(TRY_TRIAL_TIME + user?.data?.id)
    }

    fun tryTrial(action: (Boolean, String) -> Unit) {
        val user = getUser()
        // Once the used flag is set for this id, the trial is refused, so each id gets one grant.
        if (SPUtil.getInstance().getBoolean(TRY_TRIAL_KEY + user?.data?.id, false)) {
            action(false, "每个用户只能申请试用一次")
        } else {
            // Trial length: five minutes
            val times = 5 * 60 * 1000L
            SPUtil.getInstance().putLong(TRY_TRIAL_TIME + user?.data?.id, System.currentTimeMillis() + times)
            SPUtil.getInstance().putBoolean(TRY_TRIAL_KEY + user?.data?.id, true)
            // 300000 ms / 60 / 1000 gives 5, the minute count shown in the message. The callback
            // runs before the next write.
            action(true, "恭喜您，成功试用${times / 60 / 1000}分钟")
            // Stores the same expiry under a fixed key that has no user id in it.
            SPUtil.getInstance().putLong("try_vip_time", System.currentTimeMillis() + times)
        }
    }

    private fun getUser(): UserBean? {
        return GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java)
    }
}
