/*
 * Groups AR models under an id and a name, with a type that is one of the two constants for how
 * the models are placed. The constructor taking name, type and id starts with an empty list. The
 * one taking a list leaves type at 0, which matches neither constant.
 */
package com.zoho.creator.framework.model.ar;

import java.util.List;

/** A named set of AR models. */
public class ARSet {
    private String id;
    private String name;
    private List<ARModel> models;
    /** TYPE_MARKERLESS (models placed anywhere) or TYPE_MARKER (models shown on a scanned marker). */
    private int type;

    public static final int TYPE_MARKERLESS = 1;
    public static final int TYPE_MARKER = 2;

    /**
     * Parameter order differs from the other constructor: name, type, id here against id, name,
     * models there.
     */
    public ARSet(String name, int type, String id) {
        this(id, name, new java.util.ArrayList<ARModel>());
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ARSet(String id, String name, List<ARModel> models) {
        this.id = id;
        this.name = name;
        // Stores the given list itself; a null list is kept, and getModels then returns null.
        this.models = models;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ARModel> getModels() {
        return models;
    }

    public void setModels(List<ARModel> models) {
        this.models = models;
    }

}
