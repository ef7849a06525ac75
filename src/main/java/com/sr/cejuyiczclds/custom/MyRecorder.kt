package com.sr.cejuyiczclds.custom

import android.media.MediaRecorder
import java.io.File

/** Records the microphone into file, only to read the loudness through getMaxAmplitude. */
class MyRecorder(private val file: File) {

    private var recorder: MediaRecorder? = null

    /** Starts a new recording (the file is made again if a pause deleted it); false when it fails. */
    @Synchronized
    fun startRecording(): Boolean {
        stop()
        return try {
            if (!file.exists()) file.createNewFile()
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            true
        } catch (e: Exception) {
            stop()
            false
        }
    }

    /** Highest amplitude since the last call, 0 when not recording. */
    @Synchronized
    fun getMaxAmplitude(): Int = try {
        recorder?.maxAmplitude ?: 0
    } catch (e: Exception) {
        0
    }

    /** Stops the recording and deletes its file. */
    @Synchronized
    fun deleteRecordingFile() {
        stop()
        file.delete()
    }

    private fun stop() {
        try {
            recorder?.stop()
        } catch (e: Exception) {
        }
        recorder?.release()
        recorder = null
    }
}
