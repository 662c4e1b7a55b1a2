/*
 * Holds a form's field and button lists, the reports and the lookup or subform field it is tied
 * to, and bookkeeping for bulk edit and file uploads. getField scans the fields list by name. The
 * subform event methods hand a subform field to ZOHOCreatorFormUtil, which does the work and may
 * throw ZCException. Two final lists collect bulk edit fields and record values whose upload
 * failed, and clearFileUploadThread drops failed entries by uploader thread id. The remaining
 * members are plain properties.
 */
package com.zoho.creator.framework.model.components.form;

import android.location.Location;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil;

import java.util.ArrayList;
import java.util.List;

/** A form with its fields and buttons, and the report or lookup it was opened from. */
public class ZCForm extends ZCComponent {
    /**
     * Starts empty, but setFields stores the caller's list itself, so later changes to that list
     * show up here and in getField.
     */
    private List<ZCField> fields = new ArrayList<>();
    private List<ZCButton> buttons = new ArrayList<>();
    /**
     * Defaults that are not null: formType is 1, viewForEditRecordID is "-1" and
     * fileUploaderThreadPoolSize is 3. The report, lookup, location and message fields stay null
     * until set.
     */
    private int formType = 1;
    private ZCField baseLookupField;
    private ZCField baseSubFormField;
    private ZCReport viewForAdd;
    private ZCReport viewForEdit;
    private ZCReport viewForBulkEdit;
    private String viewForEditRecordID = "-1";
    private boolean isFeedbackForm;
    private int fileUploaderThreadPoolSize = 3;
    private Location geoLocation;
    private String successMessage;
    private boolean offlineEntryEdit;
    private String offlineEntryToEditRecordId;

    /**
     * Final, so never null. getBulkEditFields returns this same list, and anything added through
     * it bypasses the duplicate check in addBulkEditField.
     */
    private final List<ZCField> bulkEditFields = new ArrayList<>();
    /**
     * clearFileUploadThread removes entries whose uploader thread id matches; additions are not
     * checked for duplicates.
     */
    private final List<ZCRecordValue> failedFileuploadFields = new ArrayList<>();

    public ZCForm(ZCApplication zcApp, String componentName, String componentLinkName) {
        super(zcApp, ZCComponentType.FORM, componentName, componentLinkName, -1);
    }

    /**
     * Returns the first field whose name equals fieldName exactly. Fields with a null name are
     * skipped, and a null or unmatched fieldName gives null.
     */
    public ZCField getField(String fieldName) {
        for (ZCField field : fields) {
            if (field.getFieldName() != null && field.getFieldName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /** A subform field's formula call on the server. */
    public void onUserInputForSubFormFieldForFormula(ZCField subFormField, boolean isFromUserInput, boolean storeInDefaultRecord,
                                                     boolean isRowAdded) throws ZCException {
        ZOHOCreatorFormUtil.runFieldEvent(this, subFormField, true, null);
    }

    /** The row-added scripts of a subform, run on the server. */
    public void onAddRowForSubForm(ZCField subFormField) throws ZCException {
        // Passes true where onDeleteRowForSubFormNew passes false; that flag is the only
        // difference between the two calls.
        ZOHOCreatorFormUtil.runSubFormRowEvent(subFormField, true);
    }

    /** The row-deleted scripts of a subform, then the row (at subFormEntryPosition) is removed. */
    public void onDeleteRowForSubFormNew(ZCField subFormField) throws ZCException {
        ZOHOCreatorFormUtil.runSubFormRowEvent(subFormField, false);
    }

    /** Forgets a pending upload's failure once its file is cleared. */
    public void clearFileUploadThread(String fileUploaderThreadId) {
        if (fileUploaderThreadId == null) {
            return;
        }
        // Walks backwards so that removing index i cannot shift an unvisited entry into that slot.
        // Every entry with the matching id is removed, so ids [a, b, a] cleared with a leave [b].
        // Entries whose id is null never match.
        for (int i = failedFileuploadFields.size() - 1; i >= 0; i--) {
            if (fileUploaderThreadId.equals(failedFileuploadFields.get(i).getFileUploaderThreadId())) {
                failedFileuploadFields.remove(i);
            }
        }
    }

    public List<ZCField> getBulkEditFields() {
        return bulkEditFields;
    }

    public void addBulkEditField(ZCField field) {
        // contains uses equals, so a field equal to one already in the list is not added again.
        if (!bulkEditFields.contains(field)) {
            bulkEditFields.add(field);
        }
    }

    public void removeBulkEditField(ZCField field) {
        // Removes only the first equal entry; a field not in the list is ignored.
        bulkEditFields.remove(field);
    }

    public List<ZCRecordValue> getFailedFileuploadFields() {
        return failedFileuploadFields;
    }

    public void addToFailedFileuploadFields(ZCRecordValue recordValue) {
        failedFileuploadFields.add(recordValue);
    }

    /** The file at a path opened for reading (as the uploader reads it), or null for an empty path or a file that is not there. */
    public static java.io.InputStream getFile(String path) {
        // Both null and the empty string give null without touching the file system.
        if (path == null || path.isEmpty()) {
            return null;
        }
        // FileInputStream throws FileNotFoundException for a missing path, a directory or an
        // unreadable file, and each of these becomes null. On success the caller owns the stream
        // and must close it.
        try {
            return new java.io.FileInputStream(path);
        } catch (java.io.FileNotFoundException e) {
            return null;
        }
    }

    public List<ZCField> getFields() {
        return fields;
    }

    public void setFields(List<ZCField> fields) {
        this.fields = fields;
    }

    public List<ZCButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<ZCButton> buttons) {
        this.buttons = buttons;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public ZCField getBaseLookupField() {
        return baseLookupField;
    }

    public void setBaseLookupField(ZCField baseLookupField) {
        this.baseLookupField = baseLookupField;
    }

    public ZCField getBaseSubFormField() {
        return baseSubFormField;
    }

    public void setBaseSubFormField(ZCField baseSubFormField) {
        this.baseSubFormField = baseSubFormField;
    }

    public ZCReport getViewForAdd() {
        return viewForAdd;
    }

    public void setViewForAdd(ZCReport viewForAdd) {
        this.viewForAdd = viewForAdd;
    }

    public ZCReport getViewForEdit() {
        return viewForEdit;
    }

    public void setViewForEdit(ZCReport viewForEdit) {
        this.viewForEdit = viewForEdit;
    }

    public ZCReport getViewForBulkEdit() {
        return viewForBulkEdit;
    }

    public void setViewForBulkEdit(ZCReport viewForBulkEdit) {
        this.viewForBulkEdit = viewForBulkEdit;
    }

    public String getViewForEditRecordID() {
        return viewForEditRecordID;
    }

    public void setViewForEditRecordID(String viewForEditRecordID) {
        this.viewForEditRecordID = viewForEditRecordID;
    }

    public boolean isFeedbackForm() {
        return isFeedbackForm;
    }

    public void setFeedbackForm(boolean isFeedbackForm) {
        this.isFeedbackForm = isFeedbackForm;
    }

    public int getFileUploaderThreadPoolSize() {
        return fileUploaderThreadPoolSize;
    }

    public void setFileUploaderThreadPoolSize(int fileUploaderThreadPoolSize) {
        this.fileUploaderThreadPoolSize = fileUploaderThreadPoolSize;
    }

    public Location getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(Location geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public boolean getOfflineEntryEdit() {
        return offlineEntryEdit;
    }

    public void setOfflineEntryEdit(boolean offlineEntryEdit) {
        this.offlineEntryEdit = offlineEntryEdit;
    }

    public String getOfflineEntryToEditRecordId() {
        return offlineEntryToEditRecordId;
    }

    public void setOfflineEntryToEditRecordId(String offlineEntryToEditRecordId) {
        this.offlineEntryToEditRecordId = offlineEntryToEditRecordId;
    }

}
