/*
 * Holds the state of one field in a record or form entry: its raw and display text, picked
 * choices, a hand-entered "other" choice, the loaded choices of a picker with its paging and
 * search flags, file upload details, coordinates, text styling, subform entries and AR models.
 * Choice loading goes through ZOHOCreatorFormUtil.loadChoices with this object.
 * actionsToDoneAfterLoadChoices then saves the loaded set as the meta snapshot when no search is
 * active and ends the loading state. The choices list is final, and each of its accessors returns
 * that same list.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ar.ARModel;
import com.zoho.creator.framework.model.ar.ARSet;
import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The value of one field in a record or form: text, choices, file or location, and how it is
 * shown. Choice fields keep the loaded choices and the search state of their pickers here.
 */
public class ZCRecordValue {
    /**
     * The field this value belongs to. ZCRecord indexes values by this field's name, so a value
     * with a null field cannot be found by name there.
     */
    private ZCField field;
    /**
     * Starts as an empty string. The constructor also turns a null argument into "", while
     * setValue stores whatever it is given, null included.
     */
    private String value = "";
    /**
     * Null until set; ZCRecord's display methods then fall back to value.
     */
    private String displayValue;
    /**
     * A single picked choice, while choiceValues holds the picks of a field that allows several.
     */
    private ZCChoice choiceValue;
    private ArrayList<ZCChoice> choiceValues = new ArrayList<>();
    /**
     * Text entered for the hand-filled "other" choice; it starts empty rather than null.
     */
    private String otherChoiceValue = "";
    private boolean isAllowotherchoice;
    /**
     * A copy of choices saved by initChoicesToRecValue, and by actionsToDoneAfterLoadChoices when
     * no search is on. Because it is a copy, it does not follow later changes to choices.
     */
    private List<ZCChoice> choiceObtainedInMeta = new ArrayList<>();
    /**
     * These three lists are only read and replaced through their own accessors in this class;
     * nothing here fills them.
     */
    private List<ZCChoice> choiceAfterCancelSearch = new ArrayList<>();
    private List<ZCChoice> choiceAfterCancelSearchIntegField = new ArrayList<>();
    private List<ZCChoice> choiceAfterCancelSearchInline = new ArrayList<>();
    /**
     * Reset to false by clearChoices. The search variant below is reset by clearChoicesForSearch
     * instead.
     */
    private boolean isLastReachedForChoices;
    private boolean isLastReachedForChoicesInSearch;
    private boolean isLoadMoreRequiredForChoices;
    /**
     * Turned on through its setter and turned off by actionsToDoneAfterLoadChoices.
     */
    private boolean isLookupLoadingStarted;
    private boolean isNeedToFetchFilteredChoices;
    private boolean isInitialChoiceFetchDone;
    private boolean isChoiceValueChanged;
    /**
     * An empty or null string means no search is on; see isSearchValueAvailable.
     */
    private String searchString = "";
    /**
     * -1 means the value is not placed in a subform row.
     */
    private int subFormRecordEntryPosition = -1;
    /**
     * Typed as Object, so any form of file can be stored and callers cast it back themselves; the
     * same holds for annotatedFileValue.
     */
    private Object fileValue;
    private Object annotatedFileValue;
    private String filePath = "";
    private String orgFilePath = "";
    private String fileName = "";
    private String fileValueId = "";
    private String fileUploaderThreadId;
    private boolean isFileSelected;
    private boolean isFileUploadImageType;
    /**
     * -1 until a time is set.
     */
    private long timeStamp = -1;
    private float size;
    private boolean isErrorOccured;
    private String errorMessage = "";
    /**
     * Coordinates are kept as text here, while ZCRecord keeps its own as Double.
     */
    private String latitude;
    private String longitude;
    private boolean addressValueChange;
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderLine;
    private boolean isLineThrough;
    private boolean isTextColorApplied;
    /**
     * Colors are plain ints that stay 0 until set. isTextColorApplied is a separate flag, and
     * setTextColor does not change it.
     */
    private int textColor;
    private int bgColor;
    /**
     * Kept as text and starts empty.
     */
    private String fontSize = "";
    /**
     * A LinkedHashMap, so entries come back in the order they were put in.
     */
    private LinkedHashMap<String, String> subformEntriesKeyValueList = new LinkedHashMap<>();
    /**
     * The AR fields start null, not empty, so callers need a null check before iterating.
     */
    private List<ARModel> arModels;
    private ARModel selectedARModel;
    private List<ARSet> arSets;

    /** The key of the "other" choice a user fills in by hand. */
    public static final String allowOtherChoiceKey = "zc_allow_other_choice";

    /**
     * Final, and every choices accessor returns this very list, so a change made through any of
     * them is seen by all. Only its contents change, never the reference.
     */
    private final List<ZCChoice> choices = new ArrayList<>();
    /**
     * Starts empty; setAnnotateJson replaces it together with annotateJsonFieldName.
     */
    private String annotateJson = "";
    private String annotateJsonFieldName = "";

    public ZCRecordValue(ZCField field, String value) {
        this.field = field;
        // Turning null into "" here gives every newly built value a non-null string to read.
        this.value = value == null ? "" : value;
    }

    /** Loads the first page of a lookup field's choices (the search string filters them). */
    public List<ZCChoice> loadChoices(boolean isFromSearch, boolean isNetworkAvailable) throws ZCException {
        // Hands this value to ZOHOCreatorFormUtil.loadChoices with false as the second argument,
        // the only difference from loadMoreChoices, which passes true. Failures come back as
        // ZCException.
        return ZOHOCreatorFormUtil.loadChoices(this, false, isNetworkAvailable);
    }

    /** Loads the next page of a lookup field's choices. */
    public List<ZCChoice> loadMoreChoices(boolean isFromSearch, boolean isNetworkAvailable) throws ZCException {
        return ZOHOCreatorFormUtil.loadChoices(this, true, isNetworkAvailable);
    }

    /**
     * Returns the same constant as the public field and Companion.getAllowOtherChoiceKey, so all
     * three give one key.
     */
    public static String getAllowOtherChoiceKey() {
        return allowOtherChoiceKey;
    }

    /** Kotlin callers written against a companion reach the key as ZCRecordValue.Companion.getAllowOtherChoiceKey(). */
    public static final class Companion {
        /**
         * Private, so the holder is never instantiated and serves only its static method.
         */
        private Companion() {
        }

        public static String getAllowOtherChoiceKey() {
            return allowOtherChoiceKey;
        }
    }

    public List<ZCChoice> getChoices() {
        return choices;
    }

    /** The same list the value holds (not a copy). */
    public List<ZCChoice> getChoicesWithSameReference() {
        return choices;
    }

    /**
     * Another name for getChoices; all three return the held list itself.
     */
    public List<ZCChoice> choicesWithSameReference() {
        return choices;
    }

    /**
     * Appends in order and skips any choice already present by ZCChoice's equals; a null argument
     * adds nothing. For example, choices [A, B] with toAdd [B, C] become [A, B, C]. The contains
     * check scans the list each time, so adding n choices to m costs up to n times m comparisons.
     */
    public void addChoices(List<ZCChoice> toAdd) {
        if (toAdd != null) {
            for (ZCChoice choice : toAdd) {
                if (!choices.contains(choice)) {
                    choices.add(choice);
                }
            }
        }
    }

    public void initChoicesToRecValue(List<ZCChoice> initial) {
        // Clearing first makes this a replacement, not a merge. Duplicates inside the initial list
        // are still dropped by addChoices.
        choices.clear();
        addChoices(initial);
        // Taken after duplicates are removed, so the snapshot matches choices exactly at this
        // point, yet as a separate list.
        choiceObtainedInMeta = new ArrayList<>(choices);
    }

    public void clearChoices() {
        // Only the non-search end flag is reset; the meta snapshot and the search state stay as
        // they are.
        choices.clear();
        isLastReachedForChoices = false;
    }

    public void clearChoicesForSearch() {
        // Clears the same list as clearChoices but resets the search end flag instead.
        choices.clear();
        isLastReachedForChoicesInSearch = false;
    }

    /** A search is on when a search string is set. */
    public boolean isSearchValueAvailable() {
        // Null and "" both mean no search. A string of spaces counts as a search, because it is
        // not trimmed.
        return searchString != null && !searchString.isEmpty();
    }

    public void setChoiceValueChange(boolean changed, boolean isFromRules) {
        this.isChoiceValueChanged = changed;
    }

    /** After choices loaded: the meta choices come back when a search ends with no result. */
    public void actionsToDoneAfterLoadChoices(List<ZCChoice> loaded) {
        // Snapshots choices, not the loaded argument, so earlier pages are included. During a
        // search the snapshot is left alone, so search results never replace it. A null loaded
        // list also skips the snapshot.
        if (loaded != null && !isSearchValueAvailable()) {
            choiceObtainedInMeta = new ArrayList<>(choices);
        }
        // Runs whether or not loaded is null, so every call ends the loading state.
        isLookupLoadingStarted = false;
    }

    /**
     * Returns the same field as isLookupLoadingStarted. The other get-style readers below likewise
     * return the same fields as their is-style twins.
     */
    public boolean getLookupLoadingStarted() {
        return isLookupLoadingStarted;
    }

    public boolean getLastReachedForChoicesInSearch() {
        return isLastReachedForChoicesInSearch;
    }

    public boolean getFileSelected() {
        return isFileSelected;
    }

    public boolean getFileUploadImageType() {
        return isFileUploadImageType;
    }

    public boolean getErrorOccured() {
        return isErrorOccured;
    }

    public String getAnnotateJson() {
        return annotateJson;
    }

    public String getAnnotateJsonFieldName() {
        return annotateJsonFieldName;
    }

    /**
     * Both are set together, so the JSON and the field name it belongs to stay paired.
     */
    public void setAnnotateJson(String annotateJson, String fieldName) {
        this.annotateJson = annotateJson;
        this.annotateJsonFieldName = fieldName;
    }

    public ZCField getField() {
        return field;
    }

    public void setField(ZCField field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Unlike the constructor, this stores null as is.
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public ZCChoice getChoiceValue() {
        return choiceValue;
    }

    public void setChoiceValue(ZCChoice choiceValue) {
        this.choiceValue = choiceValue;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it change this value.
     */
    public ArrayList<ZCChoice> getChoiceValues() {
        return choiceValues;
    }

    public void setChoiceValues(ArrayList<ZCChoice> choiceValues) {
        this.choiceValues = choiceValues;
    }

    public String getOtherChoiceValue() {
        return otherChoiceValue;
    }

    public void setOtherChoiceValue(String otherChoiceValue) {
        this.otherChoiceValue = otherChoiceValue;
    }

    public boolean isAllowotherchoice() {
        return isAllowotherchoice;
    }

    public void setAllowotherchoice(boolean isAllowotherchoice) {
        this.isAllowotherchoice = isAllowotherchoice;
    }

    public List<ZCChoice> getChoiceObtainedInMeta() {
        return choiceObtainedInMeta;
    }

    /**
     * Replaces the snapshot reference; the list passed in is kept, not copied.
     */
    public void setChoiceObtainedInMeta(List<ZCChoice> choiceObtainedInMeta) {
        this.choiceObtainedInMeta = choiceObtainedInMeta;
    }

    public List<ZCChoice> getChoiceAfterCancelSearch() {
        return choiceAfterCancelSearch;
    }

    public void setChoiceAfterCancelSearch(List<ZCChoice> choiceAfterCancelSearch) {
        this.choiceAfterCancelSearch = choiceAfterCancelSearch;
    }

    public List<ZCChoice> getChoiceAfterCancelSearchIntegField() {
        return choiceAfterCancelSearchIntegField;
    }

    public void setChoiceAfterCancelSearchIntegField(List<ZCChoice> choiceAfterCancelSearchIntegField) {
        this.choiceAfterCancelSearchIntegField = choiceAfterCancelSearchIntegField;
    }

    public List<ZCChoice> getChoiceAfterCancelSearchInline() {
        return choiceAfterCancelSearchInline;
    }

    public void setChoiceAfterCancelSearchInline(List<ZCChoice> choiceAfterCancelSearchInline) {
        this.choiceAfterCancelSearchInline = choiceAfterCancelSearchInline;
    }

    public boolean isLastReachedForChoices() {
        return isLastReachedForChoices;
    }

    public void setLastReachedForChoices(boolean isLastReachedForChoices) {
        this.isLastReachedForChoices = isLastReachedForChoices;
    }

    public boolean isLastReachedForChoicesInSearch() {
        return isLastReachedForChoicesInSearch;
    }

    public void setLastReachedForChoicesInSearch(boolean isLastReachedForChoicesInSearch) {
        this.isLastReachedForChoicesInSearch = isLastReachedForChoicesInSearch;
    }

    public boolean isLoadMoreRequiredForChoices() {
        return isLoadMoreRequiredForChoices;
    }

    public void setLoadMoreRequiredForChoices(boolean isLoadMoreRequiredForChoices) {
        this.isLoadMoreRequiredForChoices = isLoadMoreRequiredForChoices;
    }

    public boolean isLookupLoadingStarted() {
        return isLookupLoadingStarted;
    }

    public void setLookupLoadingStarted(boolean isLookupLoadingStarted) {
        this.isLookupLoadingStarted = isLookupLoadingStarted;
    }

    public boolean isNeedToFetchFilteredChoices() {
        return isNeedToFetchFilteredChoices;
    }

    public void setNeedToFetchFilteredChoices(boolean isNeedToFetchFilteredChoices) {
        this.isNeedToFetchFilteredChoices = isNeedToFetchFilteredChoices;
    }

    public boolean isInitialChoiceFetchDone() {
        return isInitialChoiceFetchDone;
    }

    public void setInitialChoiceFetchDone(boolean isInitialChoiceFetchDone) {
        this.isInitialChoiceFetchDone = isInitialChoiceFetchDone;
    }

    public boolean isChoiceValueChanged() {
        return isChoiceValueChanged;
    }

    public void setChoiceValueChanged(boolean isChoiceValueChanged) {
        this.isChoiceValueChanged = isChoiceValueChanged;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        // Changing the string alone does not clear choices; clearChoicesForSearch does that.
        this.searchString = searchString;
    }

    public int getSubFormRecordEntryPosition() {
        return subFormRecordEntryPosition;
    }

    public void setSubFormRecordEntryPosition(int subFormRecordEntryPosition) {
        this.subFormRecordEntryPosition = subFormRecordEntryPosition;
    }

    public Object getFileValue() {
        return fileValue;
    }

    public void setFileValue(Object fileValue) {
        this.fileValue = fileValue;
    }

    public Object getAnnotatedFileValue() {
        return annotatedFileValue;
    }

    public void setAnnotatedFileValue(Object annotatedFileValue) {
        this.annotatedFileValue = annotatedFileValue;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOrgFilePath() {
        return orgFilePath;
    }

    public void setOrgFilePath(String orgFilePath) {
        this.orgFilePath = orgFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileValueId() {
        return fileValueId;
    }

    public void setFileValueId(String fileValueId) {
        this.fileValueId = fileValueId;
    }

    public String getFileUploaderThreadId() {
        return fileUploaderThreadId;
    }

    public void setFileUploaderThreadId(String fileUploaderThreadId) {
        this.fileUploaderThreadId = fileUploaderThreadId;
    }

    public boolean isFileSelected() {
        return isFileSelected;
    }

    public void setFileSelected(boolean isFileSelected) {
        this.isFileSelected = isFileSelected;
    }

    public boolean isFileUploadImageType() {
        return isFileUploadImageType;
    }

    public void setFileUploadImageType(boolean isFileUploadImageType) {
        this.isFileUploadImageType = isFileUploadImageType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Any long is accepted; -1 is the starting value that stands for "not set".
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public boolean isErrorOccured() {
        return isErrorOccured;
    }

    public void setErrorOccured(boolean isErrorOccured) {
        this.isErrorOccured = isErrorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean getAddressValueChange() {
        return addressValueChange;
    }

    public void setAddressValueChange(boolean addressValueChange) {
        this.addressValueChange = addressValueChange;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    public void setUnderLine(boolean isUnderLine) {
        this.isUnderLine = isUnderLine;
    }

    public boolean isLineThrough() {
        return isLineThrough;
    }

    public void setLineThrough(boolean isLineThrough) {
        this.isLineThrough = isLineThrough;
    }

    public boolean isTextColorApplied() {
        return isTextColorApplied;
    }

    public void setTextColorApplied(boolean isTextColorApplied) {
        this.isTextColorApplied = isTextColorApplied;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public LinkedHashMap<String, String> getSubformEntriesKeyValueList() {
        return subformEntriesKeyValueList;
    }

    public void setSubformEntriesKeyValueList(LinkedHashMap<String, String> subformEntriesKeyValueList) {
        this.subformEntriesKeyValueList = subformEntriesKeyValueList;
    }

    public List<ARModel> getArModels() {
        return arModels;
    }

    public void setArModels(List<ARModel> arModels) {
        this.arModels = arModels;
    }

    public ARModel getSelectedARModel() {
        return selectedARModel;
    }

    public void setSelectedARModel(ARModel selectedARModel) {
        this.selectedARModel = selectedARModel;
    }

    public List<ARSet> getArSets() {
        return arSets;
    }

    public void setArSets(List<ARSet> arSets) {
        this.arSets = arSets;
    }

}
