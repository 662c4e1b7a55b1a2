/*
 * Describes one tab entry as Gson maps it from JSON: app name, order, access type, URLs, push and
 * create permissions, status, two configuration ids and a board list. Every field has @Expose, so
 * a Gson instance that excludes fields without @Expose still maps all of them. Unlike the other
 * models shown, this one is not Parcelable.
 */
package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * order, memberAccessType, url and canPushFeed are private and have no accessors. Outside Gson,
 * they are seen only through the data class's generated equals, hashCode, toString and copy.
 */
data class TabGroupModel(
        @field:Expose
        @field:SerializedName("appname")
        var appname: String,
        @field:Expose
        @field:SerializedName("order")
        private  val order: Int?,
        @field:Expose
        @field:SerializedName("id")
        var id: String?,
        @field:Expose
        @field:SerializedName("memberAccessType")
        private val memberAccessType: Int?,
        @field:Expose
        @field:SerializedName("name")
        var name: String,
        @field:Expose
        @field:SerializedName("url")
        private val url: String?,
        @field:Expose
        @field:SerializedName("canPushFeed")
        private val canPushFeed: Boolean?,
        @field:Expose
        @field:SerializedName("status")
        var status: String?,
        @field:Expose
        @field:SerializedName("configurationId")
        val configurationId: String?,
        @field:Expose
        @field:SerializedName("configId")
        val configId: String?,
        @field:Expose
        @field:SerializedName("iframeUrl")
        val iframeUrl: String?,
        @field:Expose
        @field:SerializedName("boardList")
        val boardList: ArrayList<BoardListItemModel>?,
        @field:Expose
        @field:SerializedName("canCreateNew")
        val canCreateNew: Boolean?
) {
    /**
     * appname and name are non-null types, so they get empty strings. The other eleven arguments
     * are null, in the order of the primary constructor.
     */
    constructor() : this("",null,null,null,"",null,null,null,null,null,null,null,null) {}
}
