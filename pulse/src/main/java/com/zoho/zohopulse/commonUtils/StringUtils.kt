package com.zoho.zohopulse.commonUtils

object StringUtils {
    /** Null, empty and the text "null" count as empty. */
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value == null || value.isEmpty() || value == "null"
}
