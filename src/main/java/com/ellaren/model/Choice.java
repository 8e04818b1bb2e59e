/*
 * Holds one selectable option as a label, an integer code and a selected flag, each written
 * through its setter after construction.
 */
package com.ellaren.model;

public class Choice {

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    private String label;
    private int code;
    private boolean selected;

    /**
     * Starts with a null label, code 0 and selected false until the setters run.
     */
    public Choice() {

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    // Value is not stored.
    public void setSelectable(boolean selectable) {
    }

    // Value is not stored.
    public void setHint(String hint) {
    }
}
