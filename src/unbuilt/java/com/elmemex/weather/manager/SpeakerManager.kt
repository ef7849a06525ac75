/*
 * Plays text aloud through one Baidu SpeechSynthesizer set up for online mode, optionally running
 * a frame animation on an ImageView while speech plays. The shared instance is built lazily under
 * synchronization. Its init block sets the context and credentials, authenticates, picks the
 * speaker, initializes TTS and installs the listener. The listener sets isSpeaker and isResume
 * when speech starts. It clears both, resetting the animation to its first frame, when speech
 * finishes or fails. speak compares the new text with speakerText and checks those flags to choose
 * between toggling pause and resume or restarting.
 */
package com.elmemex.weather.manager

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.elmemex.base.BaseConstant
import com.elmemex.weather.utils.Constant
import kotlin.LazyThreadSafetyMode

class SpeakerManager private constructor() {
    private val speaker: SpeechSynthesizer = SpeechSynthesizer.getInstance()

    /**
     * Holds the last text passed to speak, compared with the next request.
     */
    private var speakerText: String = ""

    private var animation: AnimationDrawable? = null

    private var isResume: Boolean = false // 是否正在阅读
    private var isSpeaker: Boolean = false // 是否正在播放

    init {
        speaker.setContext(BaseConstant.application)
        speaker.setAppId(Constant.TTS_APP_ID) // 设置AppId
        speaker.setApiKey(Constant.TTS_APP_KEY, Constant.TTS_SECRET_KEY)
        speaker.auth(TtsMode.ONLINE) // 使用在线模式
        speaker.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0") // 设置发音人
        speaker.initTts(TtsMode.ONLINE) // 初始化tts
        setSpeechListener() // 设置监听器
    }

    private fun setSpeechListener() {
        speaker.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
            override fun onSynthesizeStart(p0: String?) {}

            override fun onSynthesizeDataArrived(p0: String?, p1: ByteArray?, p2: Int) {}

            override fun onSynthesizeFinish(p0: String?) {}

            override fun onSpeechStart(p0: String?) {
                isSpeaker = true // 正在播放语音
                isResume = true
                animation?.start()
            }

            override fun onSpeechProgressChanged(p0: String?, p1: Int) {}

            override fun onSpeechFinish(p0: String?) {
                animation?.selectDrawable(0)
                animation?.stop()
                isSpeaker = false // 停止播放语音
                isResume = false
            }

            override fun onError(p0: String?, p1: SpeechError?) {
                animation?.selectDrawable(0)
                animation?.stop()
                isSpeaker = false // 停止播放语音
                isResume = false
            }
        })
    }

    fun speak(text: String, imageView: ImageView? = null) {
        // For example, a second call with the same text while it plays pauses it, and a third call
        // resumes it. Different text, or the same text after playback ended, starts over from the
        // beginning.
        if (text == speakerText && isSpeaker) {
            if (isResume) {
                pause()
            } else {
                resume()
            }
        } else {
            stop()
            // 带帧动画的View
            if (imageView != null) {
                // A drawable that is not an AnimationDrawable sets animation to null. With no
                // imageView, the previous animation is kept.
                animation = imageView.drawable as? AnimationDrawable
            }
            speaker.speak(text)
            speakerText = text
        }
    }

    fun pause() {
        animation?.stop()
        isResume = false
        speaker.pause()
    }

    fun resume() {
        animation?.start()
        isResume = true
        speaker.resume()
    }

    fun stop() {
        animation?.selectDrawable(0)
        animation?.stop()
        isSpeaker = false
        isResume = false
        speaker.stop()
    }

    fun release() {
        speaker.release()
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SpeakerManager() }
    }
}
