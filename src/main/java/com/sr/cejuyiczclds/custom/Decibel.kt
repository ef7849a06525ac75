package com.sr.cejuyiczclds.custom

/** Last decibel reading of the meter. */
object Decibel {
    var dbCount: Float = 0f
}
