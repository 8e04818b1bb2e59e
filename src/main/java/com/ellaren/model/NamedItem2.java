/*
 * Wraps a single name as a list item, read from the JSON key nome, with equality and hashing both
 * based on that name.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NamedItem2 implements lib.recycler.adapter.base.model.ListItem {

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return this.getName().equals(((NamedItem2) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName() != null ? getName().hashCode() : 0;
    }

    @JsonProperty("nome")
    String name = "";

    public NamedItem2() {
    }

    public NamedItem2(int id, String name) {
        this.name = name;
    }

    /**
     * Returns 0 for every view type.
     */
    @Override
    public int getLayoutId(int viewType) {
        return 0;
    }
}
