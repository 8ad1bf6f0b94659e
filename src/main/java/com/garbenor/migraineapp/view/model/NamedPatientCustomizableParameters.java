package com.garbenor.migraineapp.view.model;

/**
 * The name and category a user enters for a new customizable item (trigger, symptom, aura...).
 * Both stay null until set.
 */
public class NamedPatientCustomizableParameters {

    private String name;
    private String category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
