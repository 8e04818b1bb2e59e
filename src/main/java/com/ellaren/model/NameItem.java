/*
 * List item holding one name, mapped from the JSON key "name". Equality and hashing use the name
 * alone, so a set keeps one item per name.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NameItem implements lib.recycler.adapter.base.model.ListItem {
    @JsonProperty("name")
    public String name;

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutId(int position) {
        return 0;
    }

    public NameItem() {
    }

    /**
     * Casts without a type check, so comparing with another type throws ClassCastException. A null
     * own name throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        return this.getName().equals(((NameItem) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName() != null ? getName().hashCode() : 0;
    }

    public NameItem(String name) {
        this.name = name;
    }
}
