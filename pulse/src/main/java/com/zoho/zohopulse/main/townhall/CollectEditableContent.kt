/*
 * Applies each edited-content value from the view model to the stream model and the detail layout,
 * then rebinds that content's file attachments.
 */
package com.zoho.zohopulse.main.townhall

import com.zoho.zohopulse.databinding.FileAttachmentTemplateBinding
import com.zoho.zohopulse.main.model.setEditedContent
import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel

internal suspend fun collectEditableContent(model: StreamQuestionViewModel, activity: TownhallQuestionActivity) {
    model.editableContent.collect { editContentModel ->
        if (editContentModel != null) {
            model.streamModel.value?.setEditedContent(editContentModel)
        }
        activity.townhallQuestionDetailLayoutBinding.editableContent = editContentModel
        val fileAttachView: FileAttachmentTemplateBinding = activity.townhallQuestionDetailLayoutBinding.fileAttachmentView
        activity.bindFileAttachments(fileAttachView, editContentModel?.attachments, false)
    }
}
