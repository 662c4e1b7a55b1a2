package com.zoho.creator.a

import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

/** A component the user opened, as the records database keeps it for the recently visited list. */
class AccessedComponents(
    val appOwner: String,
    val appLinkName: String,
    val appName: String,
    val componentType: ZCComponentType,
    val componentName: String,
    val componentLinkName: String,
    val isStoredOffline: Boolean,
    val currentEnvironment: ZCEnvironment?,
    val demoUserId: String?,
    val timeStamp: Timestamp,
    private val iconValue: String?,
    private val iconType: Int
) {
    val dateValue: String get() = getDateValue(timeStamp)

    /** The time of day it was opened, e.g. "09:05 PM". */
    val time: String get() = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(timeStamp)

    /** Gives the component the icon it had when it was opened. */
    fun setComponentSpecificPropertiesInZCComponent(component: ZCComponent) {
        if (iconValue != null) {
            component.setIconUnicodeValue(iconValue, iconType)
        }
    }

    companion object {
        /** The day, as MobileUtil.getCurentDate gives today. */
        @JvmStatic
        fun getDateValue(timestamp: Timestamp): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timestamp)

        /** The day as a reader sees it, e.g. "12 Mar 2024". */
        @JvmStatic
        fun getDateValueInNormalDateFormat(timestamp: Timestamp): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(timestamp)
    }
}
