package com.elmemex.weather.base

/** City code of the located city (slot 0). */
const val LOCATION_CODE = "000000"
