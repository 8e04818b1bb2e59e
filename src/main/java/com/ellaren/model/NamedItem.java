/*
 * Name-only list item like NameItem, but bound to the JSON key "nome" and defaulting the name to
 * an empty string instead of null.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NamedItem implements lib.recycler.adapter.base.model.ListItem {

    @JsonProperty("nome")
    public String name = "";

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutId(int position) {
        return 0;
    }

    public NamedItem() {
    }

    /**
     * Only the name counts, so two items built with the same name but different id arguments are
     * equal and collapse to one in a set.
     */
    @Override
    public boolean equals(Object obj) {
        return this.getName().equals(((NamedItem) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName() != null ? getName().hashCode() : 0;
    }

    public NamedItem(int id, int idState, String name) {
        this.name = name;
    }

}
