/*
 * Hosts a two-page pager holding a HomeFragment and a HomeFragment_loan, which two tappable views
 * switch between. On startup it reads saved preference flags to re-run a login, either third-party
 * or by mobile, and then attaches the adapter and click handlers. Back presses either close the
 * screen normally or open a BackDialog, depending on the build channel.
 */
package com.sr.cejuyiczclds.activity

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elmemex.ad.BackDialog
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.main.HomeFragment_loan
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.fragment.HomeFragment
import com.sr.cejuyiczclds.utils.LoginUtils
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_cjy.*

class HomeActivity : BaseActivity() {
    // The list order sets the page indices that initClick relies on: 0 is HomeFragment and 1 is
    // HomeFragment_loan.
    private val fragments = listOf<BaseFragment>(HomeFragment(), HomeFragment_loan())
    // Being lazy, the dialog is built only on the first back press outside the "_huawei" channel.
    private val backDialog by lazy { BackDialog(this) }
    override fun getLayoutId(): Int = R.layout.activity_home_cjy

    override fun initView() {
        // Restore the saved login session, either third-party or by mobile number
        if (SPUtil.getInstance().getBoolean("islogin", false)) {
            // This flag is read only when "islogin" is true, and both flags default to false when
            // missing.
            if (SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                LogUtils.e("首页第三方登录")
                LoginUtils.otherLogin()
            } else {
                LogUtils.e("首页手机登录")
                LoginUtils.loginByMobile()
            }
        }
        viewPage.adapter = MyViewPageAdapter()
        initClick()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when returning from a stopped state, so the first launch does not
        // reach this call.
        MobclickAgent.onResume(this)
    }

    private fun initClick() {
        measure.setOnClickListener {
            viewPage.currentItem = 0
        }
        mortgageCalculator.setOnClickListener {
            viewPage.currentItem = 1
        }
    }


    inner class MyViewPageAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int = fragments.size
    }

    override fun onBackPressed() {
        // Only the "_huawei" channel gets the default back behaviour.
        if (BaseConstant.channel == "_huawei") {
            super.onBackPressed()
        } else {
            backDialog.show()
        }
    }
}
