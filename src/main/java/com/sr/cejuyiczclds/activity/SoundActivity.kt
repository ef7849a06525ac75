/*
 * Shows a live sound-level reading from the microphone, with an ad below it. initView creates an
 * empty temp.amr file and the recorder. onResume starts recording and a background coroutine that
 * samples the maximum amplitude every 100 ms, converts it to decibels and posts the value to the
 * text and gauge views. onPause stops that loop and deletes the file.
 */
package com.sr.cejuyiczclds.activity

import android.annotation.SuppressLint

import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.lg
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.Decibel
import com.sr.cejuyiczclds.custom.MyRecorder
import kotlinx.android.synthetic.main.activity_sound_cjy.*

import java.io.File
import kotlin.math.log10

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SoundActivity : BaseActivity() {

    /**
     * Created in initView only when an output directory exists; onResume, onPause and onDestroy
     * all use it.
     */
    private lateinit var recorder: MyRecorder
    /**
     * Loop condition for the sampling coroutine; onResume sets it to true and onPause sets it to
     * false.
     */
    private var flag: Boolean = true
    private var loop: Job? = null
    private var adController: AdController? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sound_cjy
    }

    override fun isActionBar(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // externalCacheDir can be null or missing when external storage is unavailable; the app's
        // own cache dir is used then.
        val outPath: File? = externalCacheDir?.takeIf { it.exists() } ?: cacheDir
        if (outPath != null && outPath.exists()) {
            setTitleText(R.string.decibelMeter)
            val amrFile = File(outPath, "temp.amr")
            // Any old file is removed and an empty one created, so each screen visit records into
            // a fresh file.
            if (amrFile.exists()) amrFile.delete()
            amrFile.createNewFile()

            //录音机 实例化
            recorder = MyRecorder(amrFile)

              adController = AdController.Builder(this,"decibel_meter").setContainer(frameLayout).create()
            adController?.show()

        }
    }

    override fun onResume() {
        super.onResume()
        lg("onResume")
        // Sampling starts only when startRecording returns true; otherwise the views keep their
        // last values.
        if (recorder.startRecording()) {
            lg("startRecording")
            flag = true
            try {

                loop = GlobalScope.launch {
                    while (flag) {
                        val value: Int = recorder.getMaxAmplitude()
                        // A zero or out-of-range amplitude keeps the previous Decibel.dbCount. For
                        // example, 1000 gives 20 × 3 = 60 dB, and the accepted range maps to 0
                        // through 120 dB.
                        if (value in 1..1000000) {
                            Decibel.dbCount = 20 * log10(value.toDouble()).toFloat()
                        }
                        // The coroutine runs off the main thread on GlobalScope, so view updates
                        // go through runOnUiThread.
                        runOnUiThread {
                            val fdb = getString(R.string.decibel)
                            val strFdb: String = String.format(
                                fdb,
                                Decibel.dbCount.toInt().toString()
                            )
                            dbTv.text = strFdb
                            dbView3.setDegree(Decibel.dbCount.toInt())
                        }
                        delay(100)
                    }
                }

            } catch (e: Exception) {
            }

        }
    }

    override fun onPause() {
        // Cleared and cancelled before the file is deleted, so the loop stops at its next delay.
        // One more pass may still run after this.
        flag = false
        loop?.cancel()
        recorder.deleteRecordingFile()
        super.onPause()
    }

    override fun onDestroy() {
        recorder.deleteRecordingFile()
        super.onDestroy()
    }
}
