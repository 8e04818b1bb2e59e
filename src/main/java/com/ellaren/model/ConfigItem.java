/*
 * List row with an id, label, integer value and selection flag, drawn with the config layout; no
 * field has a setter.
 */
package com.ellaren.model;

import com.solucoes.clean.R;

public class ConfigItem implements lib.recycler.adapter.base.model.ListItem {
    private int id;
    private String label;
    private int value;
    private boolean selected;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This three-argument form always starts unselected. Only the four-argument constructor can
     * create a selected row.
     */
    public ConfigItem(int id, String label, int value) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.selected = false;
    }

    public ConfigItem(int id, String label, int value, boolean selected) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_config;
    }
}
