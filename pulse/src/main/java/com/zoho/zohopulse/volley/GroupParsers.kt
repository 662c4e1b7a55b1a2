/*
 * Gson wrappers that each read one named top-level key of a reply into its model. When the key is
 * absent the field stays null, so callers must check it before use.
 */
package com.zoho.zohopulse.volley

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.GetGroupTabsModel
import com.zoho.zohopulse.main.model.GroupMembersModel
import com.zoho.zohopulse.main.model.InfoAboutPartitionModel
import com.zoho.zohopulse.main.model.PartitionStreamsModel

data class GetGroupTabsParser(@Expose @SerializedName("getGroupTabs") val getGroupTabs: GetGroupTabsModel? = null)

data class GroupMembersParser(@Expose @SerializedName("groupMembers") val groupMembers: GroupMembersModel? = null)

data class InfoAboutPartitionParser(@Expose @SerializedName("infoAboutPartition") val infoAboutPartition: InfoAboutPartitionModel? = null)

data class PartitionStreamsParser(@Expose @SerializedName("partitionStreams") val partitionStreams: PartitionStreamsModel? = null)
