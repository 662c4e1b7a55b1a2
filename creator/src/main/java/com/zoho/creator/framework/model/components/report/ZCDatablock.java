/*
 * Describes one block in a record's view. It holds a title, two identifiers, the link names and
 * ids of the view, form and app it belongs to, layout and block type codes, an optional XML node
 * for a custom layout, the names of its fields, and a map of record actions keyed by integer.
 * Every field except the action map has a setter. The map reference is fixed at construction, but
 * its contents are whatever the caller's map holds.
 */
package com.zoho.creator.framework.model.components.report;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A block of a record's quick or detail view: its fields, layout and actions. */
public class ZCDatablock {
    private String title;
    private String identifier;
    private String baseIdentifier;
    private String viewLinkName;
    private String viewID;
    /**
     * Layout and block types are plain int codes stored as given; nothing here checks them.
     */
    private int layoutType;
    private int blockType;
    /**
     * Starts true, so isHeaderEnabled and getHeaderEnabled both report true until
     * setHeaderEnabled(false) is called.
     */
    private boolean headerEnabled = true;
    private String formLinkName;
    private String appLinkName;
    private String relatedFieldName;
    /**
     * The DOM node is kept as given and is not parsed here; it stays null for blocks without one.
     */
    private Node customLayoutXmlNode;
    /**
     * Starts as an empty list, not null. The getter returns the list itself, so callers can add
     * field names in place.
     */
    private List<String> datablockFieldsStringList = new ArrayList<>();

    /**
     * final fixes only the reference. The map passed in is stored without copying, so entries the
     * creator adds or removes later show through getDatablockActionsMap, and changes made through
     * the getter reach the creator's map.
     */
    private final Map<Integer, ZCRecordAction> datablockActionsMap;

    public ZCDatablock(String title, String identifier, String baseIdentifier, String viewLinkName, String viewID, int layoutType,
                       int blockType, HashMap<Integer, ZCRecordAction> datablockActionsMap) {
        this.title = title;
        this.identifier = identifier;
        this.baseIdentifier = baseIdentifier;
        this.viewLinkName = viewLinkName;
        this.viewID = viewID;
        this.layoutType = layoutType;
        this.blockType = blockType;
        this.datablockActionsMap = datablockActionsMap;
    }

    public Map<Integer, ZCRecordAction> getDatablockActionsMap() {
        return datablockActionsMap;
    }

    /**
     * Reads the same field as getHeaderEnabled, so the two always agree.
     */
    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getBaseIdentifier() {
        return baseIdentifier;
    }

    public void setBaseIdentifier(String baseIdentifier) {
        this.baseIdentifier = baseIdentifier;
    }

    public String getViewLinkName() {
        return viewLinkName;
    }

    public void setViewLinkName(String viewLinkName) {
        this.viewLinkName = viewLinkName;
    }

    public String getViewID() {
        return viewID;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean getHeaderEnabled() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public String getFormLinkName() {
        return formLinkName;
    }

    public void setFormLinkName(String formLinkName) {
        this.formLinkName = formLinkName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public String getRelatedFieldName() {
        return relatedFieldName;
    }

    public void setRelatedFieldName(String relatedFieldName) {
        this.relatedFieldName = relatedFieldName;
    }

    public Node getCustomLayoutXmlNode() {
        return customLayoutXmlNode;
    }

    public void setCustomLayoutXmlNode(Node customLayoutXmlNode) {
        this.customLayoutXmlNode = customLayoutXmlNode;
    }

    public List<String> getDatablockFieldsStringList() {
        return datablockFieldsStringList;
    }

    public void setDatablockFieldsStringList(List<String> datablockFieldsStringList) {
        this.datablockFieldsStringList = datablockFieldsStringList;
    }

}
