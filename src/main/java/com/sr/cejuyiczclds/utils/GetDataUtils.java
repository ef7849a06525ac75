/*
 * Reads the VIP state from the user JSON cached in SPUtil under userbean, and treats missing or
 * unparsable data as no VIP.
 */
package com.sr.cejuyiczclds.utils;

import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.SPUtil;
import com.sr.cejuyiczclds.bean.UserBean;

public class GetDataUtils {
    public static boolean isVip() {
        // Trial time counts as VIP and returns early, so the isvip flag is not rewritten during
        // the trial.
        if (VipInfo.INSTANCE.inTrialTime())
            return true;
        int vip = 0;
        try {
            String userJsonStr = SPUtil.getInstance().getString("userbean");
            UserBean userBean = GsonUtils.parseObject(userJsonStr, UserBean.class);
            vip=userBean.getData().getVip();
        } catch (Exception e) {
        }
        // Any nonzero level counts, so vip 2 stores and returns true; a parse failure leaves vip
        // at 0 and gives false.
        SPUtil.getInstance().putBoolean("isvip", vip == 0 ? false : true);
        return vip == 0 ? false : true;
    }

    public static String vipExpireTime() {
        try {
            String userJsonStr = SPUtil.getInstance().getString("userbean");
            UserBean userBean = GsonUtils.parseObject(userJsonStr, UserBean.class);
            return userBean.getData().getVipexpiretime();
        } catch (Exception e) {
        }
        return "";
    }

    public static int vipLe() {
        try {
            String userJsonStr = SPUtil.getInstance().getString("userbean");
            UserBean userBean = GsonUtils.parseObject(userJsonStr, UserBean.class);
            return userBean.getData().getVip();
        } catch (Exception e) {
        }
        return 0;
    }
}
