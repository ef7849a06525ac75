/*
 * Plain message object holding an Int type code, an optional payload and a Bundle of extras.
 */
package com.elmemex.weather.utils

import android.os.Bundle

class EventBusMsg(var type: Int = 0, var data: Any? = null, var bundle: Bundle = Bundle())
