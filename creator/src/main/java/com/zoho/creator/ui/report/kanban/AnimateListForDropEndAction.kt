/*
 * Finishes a kanban drag-and-drop as a Runnable, choosing one of three paths. A cancelled drag
 * hands all cleanup to the report fragment. A drop into another column while offline shows an
 * alert, and the drag is undone only when the user taps OK. Any other drop updates the affected
 * column lists in place, restores the dragged view and clears the drag bitmap; a drop into another
 * column also asks the report fragment to save the moved record.
 */
package com.zoho.creator.ui.report.kanban

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.ui.base.ZCBaseUtil

class AnimateListForDropEndAction
constructor(
    private val isCancelledDrag: Boolean,
    private val reportFragment: KanbanReportFragment,
    private val selectedViewForDrag: View,
    private val dragBitmapParent: KanbanView,
    private val isFromToColumnsSame: Boolean,
    private val toFragment: KanbanColumnFragment,
    private val fromFragment: KanbanColumnFragment,
    private val finalRecordPositionToInsert: Int
) : Runnable {
    override fun run() {
        if (isCancelledDrag) {
            reportFragment.onFinishOfDragEventCancelled(selectedViewForDrag,dragBitmapParent)
        } else {
            // Only a move to another column needs the network; a reorder inside one column skips
            // this check.
            if (!ZCBaseUtil.isNetworkAvailable(reportFragment.mActivity) && !isFromToColumnsSame) {
                val errorMessage = reportFragment.mActivity.resources.getString(R.string.commonerror_nonetwork)
                val errorDlg = ZCBaseUtil.showAlertDialog(reportFragment.mActivity, errorMessage, "")
                val okButton = errorDlg.getButton(AlertDialog.BUTTON_POSITIVE)
                // The alert is already showing when this listener replaces the OK button's own
                // one, so the code calls dismiss itself after cleanup. The drag state stays
                // unchanged until the user taps OK.
                okButton.setOnClickListener {
                    toFragment.resetTranslation()
                    toFragment.refreshListview()
                    selectedViewForDrag.visibility = View.VISIBLE
                    dragBitmapParent.hideDragBitmap()
                    dragBitmapParent.clearObjects()
                    reportFragment.clearStoredDragAndDropState()
                    errorDlg.dismiss()
                    reportFragment.kanbanView.dragState = KanbanView.DragState.DRAG_ENDED
                }
            } else {
                if (!isFromToColumnsSame) {
                    // The target column is updated before the source column. Both calls get the
                    // record that the source column reports as dragged, with the first flag set to
                    // false for the target and true for the source.
                    toFragment.updateRecordOnDrop(false, isFromToColumnsSame, fromFragment.getSelectedRecordForDrag(), finalRecordPositionToInsert)
                    fromFragment.updateRecordOnDrop(true, isFromToColumnsSame, fromFragment.getSelectedRecordForDrag(), finalRecordPositionToInsert)
                } else {
                    // A drop in the same column needs just one update, on that column.
                    fromFragment.updateRecordOnDrop(true, isFromToColumnsSame, fromFragment.getSelectedRecordForDrag(), finalRecordPositionToInsert)
                }
                // The dragged view is shown again only after the lists are updated.
                selectedViewForDrag.visibility = View.VISIBLE
                dragBitmapParent.hideDragBitmap()
                dragBitmapParent.clearObjects()
                if (!isFromToColumnsSame) {
                    reportFragment.kanbanView.dragState = KanbanView.DragState.DRAG_ENDED
                    // This flag is raised before the save request starts.
                    reportFragment.kanbanView.isDragRecordUpdating = true
                    val fromZCKanbanColumn = fromFragment.zcKanbanColumn
                    val toZCKanbanColumn = toFragment.zcKanbanColumn
                    val asyncProperties = reportFragment.getDefaultAsyncProperties()
                    // The save runs with loader type 999 and the updating label, and any failure
                    // shows an alert dialog.
                    asyncProperties.loaderType = 999
                    val loaderText = reportFragment.mActivity.resources.getString(R.string.form_label_updating)
                    asyncProperties.loaderText = loaderText
                    asyncProperties.showAlertDialogForErrorOccurredCase = true
                    reportFragment.updateRecordOnDrop(fromZCKanbanColumn, toZCKanbanColumn, asyncProperties)
                } else {
                    reportFragment.kanbanView.dragState = KanbanView.DragState.DRAG_ENDED
                }
            }
        }
    }


}
