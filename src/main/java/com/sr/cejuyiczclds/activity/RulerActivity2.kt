/*
 * Ruler screen: the calibrate button opens BankProofreadActivity for a result, and a positive
 * Float returned under proofreadResultKey becomes the ruler's pixel length of one centimetre.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_ruler_cjy.*

class RulerActivity2 : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_ruler_cjy

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("尺子")
        calibrate.setOnClickListener {
            // The request code is what onActivityResult uses to tell this result apart.
            startActivityForResult(Intent(this, BankProofreadActivity::class.java), REQUEST_PROOFREAD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // BankProofreadActivity answers with RESULT_CANCELED either way: only 确定 puts the extra.
        val px = data?.getFloatExtra(proofreadResultKey, 0f) ?: 0f
        // A missing extra reads as 0, so the ruler keeps its old scale.
        if (requestCode == REQUEST_PROOFREAD && px > 0f) myRuler.setUnitCMLength(px)
    }

    companion object {
        /**
         * Key under which the calibration screen must put its Float.
         */
        const val proofreadResultKey = "proofreadResult"
        private const val REQUEST_PROOFREAD = 1
    }
}
