package com.elmemex.weather.ui.activity

/** Language of the weather request (its `lang` parameter). */
enum class Language { zh_CN, en_US }
