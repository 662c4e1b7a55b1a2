package com.zoho.creator.a.localstorage.impl.db.utils.mapper

import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable

/** Orders environments by their position in the server's list. */
class AccessibleEnvironmentsComparator : Comparator<AccessibleEnvironmentsTable> {
    override fun compare(o1: AccessibleEnvironmentsTable, o2: AccessibleEnvironmentsTable) =
        o1.sequenceNumber.compareTo(o2.sequenceNumber)
}
