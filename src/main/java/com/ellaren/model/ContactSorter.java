/*
 * Copies two camera sets into lists at construction and sorts them by each camera's sort key, one
 * ascending and one descending.
 */
package com.ellaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ContactSorter {

    List<Camera2> ascending = new ArrayList<>();
    List<Camera2> descending = new ArrayList<>();

    public ContactSorter(HashSet<Camera2> ascendingCameras, HashSet<Camera2> descendingCameras, HashSet<NameItem> countries, HashSet<NamedItem2> states, HashSet<NamedItem> cities){

        ascending.addAll(ascendingCameras);
        descending.addAll(descendingCameras);
        // A HashSet has no order, so these sorts give the lists their only defined order. Equal
        // keys stay in whatever order the set yielded, because Collections.sort is stable.
        Collections.sort(ascending, new Comparator<Camera2>() {
            @Override
            public int compare(Camera2 o1, Camera2 o2) {
                return o1.getSortKey().compareTo(o2.getSortKey());
            }
        });

        Collections.sort(descending, new Comparator<Camera2>() {
            @Override
            public int compare(Camera2 o1, Camera2 o2) {
                return o2.getSortKey().compareTo(o1.getSortKey());
            }
        });
    }

}
