package com.zoho.zohopulse.commonUtils

/* synthetic */ class ShortCutUtilsExternalSyntheticApiModelOutline0
