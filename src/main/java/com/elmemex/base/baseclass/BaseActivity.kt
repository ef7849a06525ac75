package com.elmemex.base.baseclass

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.elmemex.base.R
import com.elmemex.base.widget.ActionBar
import com.elmemex.base.widget.loaddialog.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var loadingDialog: LoadingDialog
    private var titleBar: ActionBar? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    protected open fun initData() {}

    /** True puts a title bar (title and a back image that finishes) above the content. */
    protected open fun isActionBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        loadingDialog = LoadingDialog(this)
        if (isActionBar()) {
            val root = LinearLayout(this)
            root.orientation = LinearLayout.VERTICAL
            val bar = ActionBar(this)
            bar.setLeftIcon(R.drawable.ic_back_24dp) { finish() }
            root.addView(bar, LinearLayout.LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.base_bar_height)))
            layoutInflater.inflate(getLayoutId(), root, false).let {
                root.addView(it, LinearLayout.LayoutParams(-1, 0, 1f))
            }
            titleBar = bar
            setContentView(root)
        } else {
            setContentView(getLayoutId())
        }
        initView()
        initData()
    }

    fun setTitleText(title: String) {
        titleBar?.center?.text = title
    }

    fun setTitleText(@StringRes title: Int) = setTitleText(getString(title))

    fun setShowBackImg(show: Boolean) {
        titleBar?.left?.visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun showLoading() = loadingDialog.show()

    open fun dismissLoading() = loadingDialog.dismiss()

    /** Colours the status bar; a light colour gets dark status icons. */
    fun initImmersionBar(@ColorRes color: Int) {
        val c = ContextCompat.getColor(this, color)
        window.statusBarColor = c
        if (ColorUtils.calculateLuminance(c) > 0.5) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
