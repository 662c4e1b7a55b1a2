package com.zoho.creator.a

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection

/** The bookings app with its sections, and whether the screen has to be rebuilt for them. */
class BookingsAppInfo(val zcApplication: ZCApplication, val zcSetions: List<ZCSection>?, val refreshUI: Boolean)
