/*
 * Collects export settings for a report as plain properties: output file and type, filter and
 * column choice, password, PDF page layout, scaling, header and footer entries, and four margins.
 * Nothing here checks or links the values; for example, the password is kept whether or not
 * isPasswordProtected is set. Of the object fields, only the header and footer maps start
 * non-null.
 */
package com.zoho.creator.framework.model.components.report;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/** How a report is exported: file, columns, password and page layout. */
public class ExportConfig {
    private String fileName;
    private String exportType;
    private int filterType;
    /**
     * Null until set, so readers have to handle an unset column choice as well as an empty list.
     */
    private List<String> selectedColumns;
    private boolean isPasswordProtected;
    /**
     * Stored as a plain String; setPasswordProtected neither clears nor requires it.
     */
    private String password;
    private int pdfDisplayType;
    private String paperSize;
    private String orientation;
    /**
     * scalingType and scalingValue are independent ints, both 0 until set; nothing here relates
     * one to the other.
     */
    private int scalingType;
    private int scalingValue;
    /**
     * LinkedHashMap keeps entries in insertion order, so headers come out in the order they were
     * put. setHeaders replaces the map, and the order then follows whatever map is passed. Each
     * key maps to a kotlin Pair of two strings.
     */
    private Map<String, Pair<String, String>> headers = new LinkedHashMap<>();
    /**
     * The same ordering rule as headers applies.
     */
    private Map<String, Pair<String, String>> footers = new LinkedHashMap<>();
    /**
     * The four margins are ints starting at 0; no unit or range is enforced here.
     */
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public List<String> getSelectedColumns() {
        return selectedColumns;
    }

    public void setSelectedColumns(List<String> selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }

    public void setPasswordProtected(boolean isPasswordProtected) {
        this.isPasswordProtected = isPasswordProtected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPdfDisplayType() {
        return pdfDisplayType;
    }

    public void setPdfDisplayType(int pdfDisplayType) {
        this.pdfDisplayType = pdfDisplayType;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getScalingType() {
        return scalingType;
    }

    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }

    public int getScalingValue() {
        return scalingValue;
    }

    public void setScalingValue(int scalingValue) {
        this.scalingValue = scalingValue;
    }

    public Map<String, Pair<String, String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Pair<String, String>> headers) {
        this.headers = headers;
    }

    public Map<String, Pair<String, String>> getFooters() {
        return footers;
    }

    public void setFooters(Map<String, Pair<String, String>> footers) {
        this.footers = footers;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

}
