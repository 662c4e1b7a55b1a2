package com.zoho.creator.framework.model.ar;

import java.util.List;

/** A named set of AR models. */
public class ARSet {
    private String id;
    private String name;
    private List<ARModel> models;

    public ARSet(String id, String name, List<ARModel> models) {
        this.id = id;
        this.name = name;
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
