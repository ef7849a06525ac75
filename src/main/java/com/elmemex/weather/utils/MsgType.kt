/*
 * Four distinct Int codes, 1 to 4; none of them is 0.
 */
package com.elmemex.weather.utils

object MsgType {
    const val addCity = 1
    const val deleteCity = 2
    const val chooseCity = 3
    const val changeBackground = 4
}
