package com.zoho.creator.ui.report.base.model

/** A UI action of a report screen, beside the server actions (ZCAction). */
interface ReportUIActionType

enum class ReportUIAction : ReportUIActionType {
    VIEW_AGGREGATE_SUMMARY, LOAD_IMAGE, OPEN_SUMMARY_PREVIEW, OPEN_AR_FIELD_VIEWER
}

/** What a UI action acts on; each action has its own kind. */
abstract class UIActionInfo
