/*
 * Gson wrapper that unpacks the BoardSectionsModel found under the boardSections key; it has no
 * Parcelable support.
 */
package com.zoho.zohopulse.volley

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.tasks.BoardSectionsModel

data class BoardSectionsOuterModel(
    @Expose
    @SerializedName("boardSections")
    val boardSections: BoardSectionsModel
)
