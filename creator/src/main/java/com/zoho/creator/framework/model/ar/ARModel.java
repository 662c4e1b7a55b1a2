package com.zoho.creator.framework.model.ar;

/** A 3D model an AR field may show. */
public class ARModel {
    private String id;
    private String name;
    private String thumbnailUrl;
    private boolean hasAnnotations;

    public ARModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean hasAnnotations() {
        return hasAnnotations;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean getHasAnnotations() {
        return hasAnnotations;
    }

    public void setHasAnnotations(boolean hasAnnotations) {
        this.hasAnnotations = hasAnnotations;
    }

}
