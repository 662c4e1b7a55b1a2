package com.zoho.creator.ui.base

/** A parsed open URL kept while its application's sections are fetched. */
class OpenUrlValueHolder(val openUrlInfo: OpenUrlUtil.OpenUrlInfo, val isAppDetailsValid: Boolean)
