package com.sr.cejuyiczclds.bean

/** Reply of the backend: msg is "OK" or an error text. */
class DataBean(var msg: String = "")
