/*
 * A callback contract for reporting a changed list of BoardModel items, along with an optional
 * organizer type naming its source.
 */
package com.zoho.zohopulse.main.tasks.listorganizer.ui

import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.main.model.BoardModel
import java.util.ArrayList

interface OnBoardListChangedListener {
    fun onBoardListChanged(boardModels: ArrayList<BoardModel>, source: StringConstants.ListOrganizersType?)
}
