/*
 * Full-screen calibration screen where two image toggles switch a BankProofreadView between width
 * and height mode, and the ok button returns the view's length in centimetres. The toggles are
 * kept mutually exclusive. Each tap flips the tapped toggle, sets the other to the opposite state
 * and tells the view whether width mode is on.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.BankProofreadView

/**
 * @desc 银行卡校准页面
 */
class BankProofreadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_proofread_cjy)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Width mode is the starting state, and bankCardHeight keeps the default unselected state.
        findViewById<ImageView>(R.id.bankCardWidth).isSelected = true
        initClick()
    }

    private fun initClick(){
        findViewById<ImageView>(R.id.bankCardWidth).setOnClickListener {
            it.isSelected = !it.isSelected
            findViewById<ImageView>(R.id.bankCardHeight).isSelected = !it.isSelected
            // Tapping the width toggle while it is selected deselects it, which gives width false,
            // height true and setWidth(false).
            findViewById<BankProofreadView>(R.id.bankProofread).setWidth(it.isSelected)
        }
        findViewById<ImageView>(R.id.bankCardHeight).setOnClickListener {
            it.isSelected = !it.isSelected
            findViewById<ImageView>(R.id.bankCardWidth).isSelected = !it.isSelected
            // The negation is passed because a selected height toggle means width mode is off.
            findViewById<BankProofreadView>(R.id.bankProofread).setWidth(!it.isSelected)
        }
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no extra.
        findViewById<Button>(R.id.cancel).setOnClickListener { finish() }
        // The measured length goes back under RulerActivity2.proofreadResultKey. The result code is
        // RESULT_CANCELED, so the caller has to look for the extra rather than RESULT_OK.
        findViewById<Button>(R.id.ok).setOnClickListener {
            val intent = Intent()
            intent.putExtra(RulerActivity2.proofreadResultKey, findViewById<BankProofreadView>(R.id.bankProofread).getUnitCMLength())
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }
}
