package com.zoho.zohopulse.main.model

/** Applies an edit made in the editor to the post shown. */
fun ConnectSingleStreamModel.setEditedContent(editableContent: ConnectSingleStreamModel.EditableContent) {
    title = editableContent.title ?: title
    content = editableContent.content ?: content
    attachments = editableContent.attachments ?: attachments
    editableContent.partition?.let { partition = it }
}

/** The editable parts of a post. */
fun ConnectSingleStreamModel.toEditableContent(): ConnectSingleStreamModel.EditableContent =
    ConnectSingleStreamModel.EditableContent().also {
        it.type = type
        it.id = id
        it.title = title
        it.content = content
        it.partition = partition
        it.attachments = attachments
    }
