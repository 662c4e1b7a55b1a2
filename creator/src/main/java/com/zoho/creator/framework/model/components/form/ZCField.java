/*
 * Models one form field, or one report column, as a large mutable bean. It holds the field's
 * identity (name, display name, and a type that defaults to UNKNOWN), its current and previous
 * record values, links to its form, report, sub-form and lookup form, and many type-specific
 * settings for numbers, images, names, addresses and countries. Apart from accessors, it keeps its
 * own list of sub-form entry records. Server round-trips are handed to ZOHOCreatorFormUtil, and
 * executeFieldActions runs onUserInput against baseForm only when isHasOnUserInput is set, so
 * baseForm must be set first. Two static helpers map an int number-format code to its thousands
 * and decimal separators.
 */
package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil;

import java.util.ArrayList;
import java.util.List;

/** A field of a form (or, as ZCColumn, a column of a report) with its value and settings. */
public class ZCField {
    private String fieldName;
    private String displayName;
    /**
     * Defaults to UNKNOWN, not null, so a field built with the no-argument constructor still has a
     * type. The three-argument constructor overwrites it with whatever it is given, null included.
     */
    private ZCFieldType type = ZCFieldType.UNKNOWN;
    private ZCRecordValue recordValue;
    /**
     * Kept separate from recordValue: nothing in this class copies one into the other, so callers
     * must set each one themselves.
     */
    private ZCRecordValue previousRecordValue;
    /**
     * This is the form that executeFieldActions passes to onUserInput. If it is never set, that
     * call goes out with a null form.
     */
    private ZCForm baseForm;
    private ZCReport baseView;
    private String baseLookupRecID;
    private boolean isSubformField;
    private ZCForm subForm;
    private ZCForm lookupForm;
    /**
     * Starts at -1 until set. Nothing here checks it against the size of subFormEntries.
     */
    private int subFormEntryPosition = -1;
    private int maximumRows;
    private int descriptiontype;
    private String descriptionMessage;
    private boolean isLookup;
    private boolean isLinkedLookup;
    private boolean isLinkedSubform;
    private boolean isConditionField;
    private boolean isFieldActionsExists;
    private boolean isRequired;
    private boolean isUnique;
    private boolean isDisabled;
    private boolean isNewEntriesAllowed;
    private boolean isChoiceListContainsAccentChar;
    /**
     * Starts empty, so hasFilterApplied stays false until filter field names are added.
     */
    private List<String> lookupFilterFields = new ArrayList<>();
    /**
     * Both this and moduleType start as empty strings rather than null, so reading them without a
     * null check does not fail until a setter passes null.
     */
    private String externalFieldType = "";
    private String moduleType = "";
    /**
     * Unlike the other lists in this class, this one starts null and stays null until its setter
     * is called.
     */
    private List<CombinedFieldForIntegration> combinedFieldsForIntegration;
    /**
     * Defaults to 255 characters. maxDecimalCharLength below starts at -1 instead of the int
     * default of 0.
     */
    private int maxChar = 255;
    private int maxDecimalCharLength = -1;
    private int numberFormat;
    private String formulaDisplayType;
    private ZCFieldType searchFieldType;
    private int imageType;
    private boolean isAnnotate;
    private int annotationType;
    /**
     * This and isMediaDownloadable default to true, while every other boolean flag here starts
     * false.
     */
    private boolean isAllowFromGallery = true;
    private boolean isPresetImage;
    private boolean isMediaDownloadable = true;
    private int duration;
    private ZCUserInput userInput;
    private boolean isAutoSaveEnabled;
    private boolean isCaptureGeoCoordinates;
    private boolean isAdjustLocation;
    private boolean isRebuildRequired;
    /**
     * Starts as an empty list. The setter replaces the reference and the getter returns it
     * unchanged.
     */
    private List<String> allowedCountries = new ArrayList<>();
    private String defaultCountry;
    private boolean isHasOnUserInput;
    private boolean isHasOnUserInputForFormula;
    private boolean isHasZiaField;
    /**
     * Starts empty. ziaFieldCalculate does not read this list; it passes only this field on.
     */
    private List<ZCField> baseZiaFields = new ArrayList<>();
    private List<ZCSubField> zcSubFieldsList = new ArrayList<>();
    private boolean isPrefix;
    private boolean isFirstName;
    private boolean isLastName;
    private boolean isSuffix;
    private String prefixLabelName;
    private String firstNameLabelName;
    private String lastNameLabelName;
    private String suffixLabelName;
    private boolean isAddressLine1;
    private boolean isAddressLine2;
    private boolean isDistrictCity;
    private boolean isStateProvince;
    private boolean isPostalCode;
    private boolean isCountry;
    private String addressLine1LabelName;
    private String addressLine2LabelName;
    private String districtCityLabelName;
    private String stateProvinceLabelName;
    private String postalCodeLabelName;
    private String countryLabelName;

    private boolean hidden;
    /**
     * The reference is final, so the list object never changes; its contents change only through
     * add, remove, clear, or edits made through the list that getSubFormEntries returns.
     */
    private final List<ZCRecord> subFormEntries = new ArrayList<>();

    /**
     * Leaves every field at its declared default: type UNKNOWN, subFormEntryPosition -1, maxChar
     * 255, and empty lists except combinedFieldsForIntegration.
     */
    public ZCField() {
    }

    /**
     * Sets only these three values; everything else keeps its declared default.
     */
    public ZCField(String fieldName, ZCFieldType type, String displayName) {
        this.fieldName = fieldName;
        this.type = type;
        this.displayName = displayName;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns the same hidden flag as isHidden, so either accessor gives the same answer.
     */
    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Runs the field's actions after its value changed: its on-user-input call when it has one. */
    public void executeFieldActions() throws ZCException {
        // When isHasOnUserInput is false, this does nothing and makes no server call. When it is
        // true, it passes baseForm, true and null request data.
        if (isHasOnUserInput) {
            onUserInput(baseForm, true, null);
        }
    }

    /** The field's on-user-input call on the server; the events answered update the form's fields. */
    public void onUserInput(ZCForm form, boolean isFromUserInput, String requestData) throws ZCException {
        // isFromUserInput is not passed on. Only the form, this field and requestData reach
        // runFieldEvent, with false as the third argument, where the formula variant passes true.
        ZOHOCreatorFormUtil.runFieldEvent(form, this, false, requestData);
    }

    /** The field's formula call on the server; the formula fields answered get their values. */
    public void onUserInputForFormula(ZCForm form, boolean isFromUserInput, boolean storeInDefaultRecord) throws ZCException {
        // Neither isFromUserInput nor storeInDefaultRecord is forwarded. This differs from
        // onUserInput only by passing true as the third argument and null as the request data.
        ZOHOCreatorFormUtil.runFieldEvent(form, this, true, null);
    }

    /** The server's calculation of the fields computed from this one. */
    public void ziaFieldCalculate(boolean isFromUserInput) throws ZCException {
        // isFromUserInput is not forwarded; the call receives only this field.
        ZOHOCreatorFormUtil.runZiaFieldCalculate(this);
    }

    public boolean hasFilterApplied() {
        // A null list and an empty list both give false. A list holding one name, such as
        // ["Country"], gives true.
        return lookupFilterFields != null && !lookupFilterFields.isEmpty();
    }

    /**
     * Returns the live list, not a copy, so anything added through it shows up in
     * getSubFormEntriesSize and getSubFormEntry.
     */
    public List<ZCRecord> getSubFormEntries() {
        return subFormEntries;
    }

    public ZCRecord getSubFormEntry(int position) {
        // Unlike removeSubFormEntry, this has no bounds check. A position below 0 or at or above
        // the size throws IndexOutOfBoundsException from the list.
        return subFormEntries.get(position);
    }

    public int getSubFormEntriesSize() {
        return subFormEntries.size();
    }

    public void addSubFormEntry(ZCRecord entry) {
        // Appends at the end. Null entries and repeats of the same record are both accepted.
        subFormEntries.add(entry);
    }

    public void removeSubFormEntry(int position) {
        // An out-of-range position is ignored without error; for example, position 3 with three
        // entries removes nothing. A valid removal shifts the later entries down one index, so
        // removing 0 from [A, B, C] leaves B at 0.
        if (position >= 0 && position < subFormEntries.size()) {
            subFormEntries.remove(position);
        }
    }

    public void clearSubFormEntries() {
        subFormEntries.clear();
    }

    /** The thousands separator of a currency/number format: 1 and 2 ",", 3 " ", 4 ".", 5 "'", else none. */
    public static String getThousandSeparatorForFormat(int format) {
        // Cases 1 and 2 share ",". Any code not listed, such as 0 or 6, falls to the default and
        // returns an empty string.
        switch (format) {
            case 1:
            case 2:
                return ",";
            case 3:
                return " ";
            case 4:
                return ".";
            case 5:
                return "'";
            default:
                return "";
        }
    }

    /** The decimal separator of a currency/number format: 3 and 4 ",", else ".". */
    public static String getDecimalSeparatorForFormat(int format) {
        // This pairs with the thousands separator. Format 3 gives " " and ",", format 4 gives "."
        // and ",", formats 1 and 2 give "," and ".", and 5 gives "'" and ".". Any other code gives
        // an empty string and ".".
        return format == 3 || format == 4 ? "," : ".";
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ZCFieldType getType() {
        return type;
    }

    public void setType(ZCFieldType type) {
        this.type = type;
    }

    public ZCRecordValue getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(ZCRecordValue recordValue) {
        this.recordValue = recordValue;
    }

    public ZCRecordValue getPreviousRecordValue() {
        return previousRecordValue;
    }

    public void setPreviousRecordValue(ZCRecordValue previousRecordValue) {
        this.previousRecordValue = previousRecordValue;
    }

    public ZCForm getBaseForm() {
        return baseForm;
    }

    /**
     * executeFieldActions reads this form when it runs the on-user-input event.
     */
    public void setBaseForm(ZCForm baseForm) {
        this.baseForm = baseForm;
    }

    public ZCReport getBaseView() {
        return baseView;
    }

    public void setBaseView(ZCReport baseView) {
        this.baseView = baseView;
    }

    public String getBaseLookupRecID() {
        return baseLookupRecID;
    }

    public void setBaseLookupRecID(String baseLookupRecID) {
        this.baseLookupRecID = baseLookupRecID;
    }

    public boolean isSubformField() {
        return isSubformField;
    }

    /**
     * Stored apart from subForm; setting one does not set the other.
     */
    public void setSubformField(boolean isSubformField) {
        this.isSubformField = isSubformField;
    }

    public ZCForm getSubForm() {
        return subForm;
    }

    public void setSubForm(ZCForm subForm) {
        this.subForm = subForm;
    }

    public ZCForm getLookupForm() {
        return lookupForm;
    }

    public void setLookupForm(ZCForm lookupForm) {
        this.lookupForm = lookupForm;
    }

    public int getSubFormEntryPosition() {
        return subFormEntryPosition;
    }

    /**
     * Accepts any int. No range check against the entry list is made here.
     */
    public void setSubFormEntryPosition(int subFormEntryPosition) {
        this.subFormEntryPosition = subFormEntryPosition;
    }

    public int getMaximumRows() {
        return maximumRows;
    }

    public void setMaximumRows(int maximumRows) {
        this.maximumRows = maximumRows;
    }

    public int getDescriptiontype() {
        return descriptiontype;
    }

    public void setDescriptiontype(int descriptiontype) {
        this.descriptiontype = descriptiontype;
    }

    public String getDescriptionMessage() {
        return descriptionMessage;
    }

    public void setDescriptionMessage(String descriptionMessage) {
        this.descriptionMessage = descriptionMessage;
    }

    public boolean isLookup() {
        return isLookup;
    }

    public void setLookup(boolean isLookup) {
        this.isLookup = isLookup;
    }

    public boolean isLinkedLookup() {
        return isLinkedLookup;
    }

    public void setLinkedLookup(boolean isLinkedLookup) {
        this.isLinkedLookup = isLinkedLookup;
    }

    public boolean isLinkedSubform() {
        return isLinkedSubform;
    }

    public void setLinkedSubform(boolean isLinkedSubform) {
        this.isLinkedSubform = isLinkedSubform;
    }

    public boolean isConditionField() {
        return isConditionField;
    }

    public void setConditionField(boolean isConditionField) {
        this.isConditionField = isConditionField;
    }

    public boolean isFieldActionsExists() {
        return isFieldActionsExists;
    }

    public void setFieldActionsExists(boolean isFieldActionsExists) {
        this.isFieldActionsExists = isFieldActionsExists;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isNewEntriesAllowed() {
        return isNewEntriesAllowed;
    }

    public void setNewEntriesAllowed(boolean isNewEntriesAllowed) {
        this.isNewEntriesAllowed = isNewEntriesAllowed;
    }

    public boolean isChoiceListContainsAccentChar() {
        return isChoiceListContainsAccentChar;
    }

    public void setChoiceListContainsAccentChar(boolean isChoiceListContainsAccentChar) {
        this.isChoiceListContainsAccentChar = isChoiceListContainsAccentChar;
    }

    public List<String> getLookupFilterFields() {
        return lookupFilterFields;
    }

    /**
     * Passing null makes hasFilterApplied return false, the same as an empty list.
     */
    public void setLookupFilterFields(List<String> lookupFilterFields) {
        this.lookupFilterFields = lookupFilterFields;
    }

    public String getExternalFieldType() {
        return externalFieldType;
    }

    public void setExternalFieldType(String externalFieldType) {
        this.externalFieldType = externalFieldType;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public List<CombinedFieldForIntegration> getCombinedFieldsForIntegration() {
        return combinedFieldsForIntegration;
    }

    /**
     * Passing null returns the field to its initial state.
     */
    public void setCombinedFieldsForIntegration(List<CombinedFieldForIntegration> combinedFieldsForIntegration) {
        this.combinedFieldsForIntegration = combinedFieldsForIntegration;
    }

    public int getMaxChar() {
        return maxChar;
    }

    public void setMaxChar(int maxChar) {
        // No lower or upper bound is enforced; any int replaces the 255 default.
        this.maxChar = maxChar;
    }

    public int getMaxDecimalCharLength() {
        return maxDecimalCharLength;
    }

    public void setMaxDecimalCharLength(int maxDecimalCharLength) {
        // Any int replaces the -1 default, including other negative values.
        this.maxDecimalCharLength = maxDecimalCharLength;
    }

    public int getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(int numberFormat) {
        this.numberFormat = numberFormat;
    }

    public String getFormulaDisplayType() {
        return formulaDisplayType;
    }

    public void setFormulaDisplayType(String formulaDisplayType) {
        this.formulaDisplayType = formulaDisplayType;
    }

    public ZCFieldType getSearchFieldType() {
        return searchFieldType;
    }

    public void setSearchFieldType(ZCFieldType searchFieldType) {
        this.searchFieldType = searchFieldType;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public boolean isAnnotate() {
        return isAnnotate;
    }

    public void setAnnotate(boolean isAnnotate) {
        this.isAnnotate = isAnnotate;
    }

    public int getAnnotationType() {
        return annotationType;
    }

    public void setAnnotationType(int annotationType) {
        this.annotationType = annotationType;
    }

    public boolean isAllowFromGallery() {
        return isAllowFromGallery;
    }

    public void setAllowFromGallery(boolean isAllowFromGallery) {
        this.isAllowFromGallery = isAllowFromGallery;
    }

    public boolean isPresetImage() {
        return isPresetImage;
    }

    public void setPresetImage(boolean isPresetImage) {
        this.isPresetImage = isPresetImage;
    }

    public boolean isMediaDownloadable() {
        return isMediaDownloadable;
    }

    public void setMediaDownloadable(boolean isMediaDownloadable) {
        this.isMediaDownloadable = isMediaDownloadable;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ZCUserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(ZCUserInput userInput) {
        this.userInput = userInput;
    }

    public boolean isAutoSaveEnabled() {
        return isAutoSaveEnabled;
    }

    public void setAutoSaveEnabled(boolean isAutoSaveEnabled) {
        this.isAutoSaveEnabled = isAutoSaveEnabled;
    }

    public boolean isCaptureGeoCoordinates() {
        return isCaptureGeoCoordinates;
    }

    public void setCaptureGeoCoordinates(boolean isCaptureGeoCoordinates) {
        this.isCaptureGeoCoordinates = isCaptureGeoCoordinates;
    }

    public boolean isAdjustLocation() {
        return isAdjustLocation;
    }

    public void setAdjustLocation(boolean isAdjustLocation) {
        this.isAdjustLocation = isAdjustLocation;
    }

    public boolean isRebuildRequired() {
        return isRebuildRequired;
    }

    public void setRebuildRequired(boolean isRebuildRequired) {
        this.isRebuildRequired = isRebuildRequired;
    }

    public List<String> getAllowedCountries() {
        return allowedCountries;
    }

    /**
     * Replaces the reference; passing null means later callers of getAllowedCountries get null
     * instead of the initial empty list.
     */
    public void setAllowedCountries(List<String> allowedCountries) {
        this.allowedCountries = allowedCountries;
    }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public boolean isHasOnUserInput() {
        return isHasOnUserInput;
    }

    /**
     * This flag alone decides whether executeFieldActions makes its server call.
     */
    public void setHasOnUserInput(boolean isHasOnUserInput) {
        this.isHasOnUserInput = isHasOnUserInput;
    }

    public boolean isHasOnUserInputForFormula() {
        return isHasOnUserInputForFormula;
    }

    /**
     * Only stored. onUserInputForFormula does not check it before calling the server.
     */
    public void setHasOnUserInputForFormula(boolean isHasOnUserInputForFormula) {
        this.isHasOnUserInputForFormula = isHasOnUserInputForFormula;
    }

    public boolean isHasZiaField() {
        return isHasZiaField;
    }

    /**
     * Only stored. ziaFieldCalculate does not check it before calling the server.
     */
    public void setHasZiaField(boolean isHasZiaField) {
        this.isHasZiaField = isHasZiaField;
    }

    public List<ZCField> getBaseZiaFields() {
        return baseZiaFields;
    }

    public void setBaseZiaFields(List<ZCField> baseZiaFields) {
        this.baseZiaFields = baseZiaFields;
    }

    public List<ZCSubField> getZcSubFieldsList() {
        return zcSubFieldsList;
    }

    public void setZcSubFieldsList(List<ZCSubField> zcSubFieldsList) {
        // Replaces the initial empty list; null is accepted.
        this.zcSubFieldsList = zcSubFieldsList;
    }

    public boolean isPrefix() {
        return isPrefix;
    }

    public void setPrefix(boolean isPrefix) {
        this.isPrefix = isPrefix;
    }

    public boolean isFirstName() {
        return isFirstName;
    }

    public void setFirstName(boolean isFirstName) {
        this.isFirstName = isFirstName;
    }

    public boolean isLastName() {
        return isLastName;
    }

    public void setLastName(boolean isLastName) {
        this.isLastName = isLastName;
    }

    public boolean isSuffix() {
        return isSuffix;
    }

    public void setSuffix(boolean isSuffix) {
        this.isSuffix = isSuffix;
    }

    public String getPrefixLabelName() {
        return prefixLabelName;
    }

    public void setPrefixLabelName(String prefixLabelName) {
        this.prefixLabelName = prefixLabelName;
    }

    public String getFirstNameLabelName() {
        return firstNameLabelName;
    }

    public void setFirstNameLabelName(String firstNameLabelName) {
        this.firstNameLabelName = firstNameLabelName;
    }

    public String getLastNameLabelName() {
        return lastNameLabelName;
    }

    public void setLastNameLabelName(String lastNameLabelName) {
        this.lastNameLabelName = lastNameLabelName;
    }

    public String getSuffixLabelName() {
        return suffixLabelName;
    }

    public void setSuffixLabelName(String suffixLabelName) {
        this.suffixLabelName = suffixLabelName;
    }

    public boolean isAddressLine1() {
        return isAddressLine1;
    }

    public void setAddressLine1(boolean isAddressLine1) {
        this.isAddressLine1 = isAddressLine1;
    }

    public boolean isAddressLine2() {
        return isAddressLine2;
    }

    public void setAddressLine2(boolean isAddressLine2) {
        this.isAddressLine2 = isAddressLine2;
    }

    public boolean isDistrictCity() {
        return isDistrictCity;
    }

    public void setDistrictCity(boolean isDistrictCity) {
        this.isDistrictCity = isDistrictCity;
    }

    public boolean isStateProvince() {
        return isStateProvince;
    }

    public void setStateProvince(boolean isStateProvince) {
        this.isStateProvince = isStateProvince;
    }

    public boolean isPostalCode() {
        return isPostalCode;
    }

    public void setPostalCode(boolean isPostalCode) {
        this.isPostalCode = isPostalCode;
    }

    public boolean isCountry() {
        return isCountry;
    }

    public void setCountry(boolean isCountry) {
        this.isCountry = isCountry;
    }

    public String getAddressLine1LabelName() {
        return addressLine1LabelName;
    }

    public void setAddressLine1LabelName(String addressLine1LabelName) {
        this.addressLine1LabelName = addressLine1LabelName;
    }

    public String getAddressLine2LabelName() {
        return addressLine2LabelName;
    }

    public void setAddressLine2LabelName(String addressLine2LabelName) {
        this.addressLine2LabelName = addressLine2LabelName;
    }

    public String getDistrictCityLabelName() {
        return districtCityLabelName;
    }

    public void setDistrictCityLabelName(String districtCityLabelName) {
        this.districtCityLabelName = districtCityLabelName;
    }

    public String getStateProvinceLabelName() {
        return stateProvinceLabelName;
    }

    public void setStateProvinceLabelName(String stateProvinceLabelName) {
        this.stateProvinceLabelName = stateProvinceLabelName;
    }

    public String getPostalCodeLabelName() {
        return postalCodeLabelName;
    }

    public void setPostalCodeLabelName(String postalCodeLabelName) {
        this.postalCodeLabelName = postalCodeLabelName;
    }

    public String getCountryLabelName() {
        return countryLabelName;
    }

    public void setCountryLabelName(String countryLabelName) {
        this.countryLabelName = countryLabelName;
    }


    /**
     * These four are declared below the other accessors but are ordinary instance fields;
     * currencySymbol starts null and the three flags start false.
     */
    private String currencySymbol;
    private boolean isEncryptedField;
    private boolean isShowDecryptedValueOnClick;
    private boolean isLinkToMapEnabled;

    /** The currency symbol a currency field's values show with. */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        // No check is made; null or an empty string is stored as given.
        this.currencySymbol = currencySymbol;
    }

    /** Values come masked from the server; decrypting needs a call of its own. */
    public boolean isEncryptedField() {
        return isEncryptedField;
    }

    public void setEncryptedField(boolean isEncryptedField) {
        // Only stored. No method in this class masks or decrypts any value based on it.
        this.isEncryptedField = isEncryptedField;
    }

    /** A masked value is decrypted when the user taps it. */
    public boolean isShowDecryptedValueOnClick() {
        return isShowDecryptedValueOnClick;
    }

    public void setShowDecryptedValueOnClick(boolean isShowDecryptedValueOnClick) {
        this.isShowDecryptedValueOnClick = isShowDecryptedValueOnClick;
    }

    /** An address opens a map when tapped. */
    public boolean isLinkToMapEnabled() {
        return isLinkToMapEnabled;
    }

    public void setLinkToMapEnabled(boolean isLinkToMapEnabled) {
        this.isLinkToMapEnabled = isLinkToMapEnabled;
    }
}
