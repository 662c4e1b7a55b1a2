package com.zoho.zohopulse.commonUtils.constants

object StringConstants {
    /** Link preview types that are pictures or pages, not playable videos. */
    @JvmField
    val NON_VIDEO_TYPE = arrayOf("image", "photo", "link", "rich")

    enum class ReportEntityType(val entityName: String) {
        USERS("USER"), COMMENT("COMMENT"), ANSWER("ANSWER"), POSTS("STREAM")
    }

    enum class ListOrganizersType { GROUPS, BOARDS, TASKS }

    enum class ModerationListType { POST, COMMENT }
}
