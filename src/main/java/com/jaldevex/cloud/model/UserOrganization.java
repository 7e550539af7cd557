package com.jaldevex.cloud.model;

import java.util.ArrayList;

/**
 * The root organization of a login reply, with the organizations listed under it.
 */
public class UserOrganization {

    private long id;
    private String name;
    private ArrayList<CloudModel> models;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CloudModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<CloudModel> models) {
        this.models = models;
    }
}
