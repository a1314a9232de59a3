/*
 * A group row for the expandable recycler list. setName and setChildObjectList fill it before it
 * is handed to an adapter. Every group starts collapsed.
 */
package com.teldetra.android.models;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of the subcategory list: a location name and its child categories.
 */
public class SubcategoryObject implements Parent<CategoryChild> {
    private String name;
    private ArrayList<CategoryChild> childObjectList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildObjectList(ArrayList<CategoryChild> childObjectList) {
        this.childObjectList = childObjectList;
    }

    @Override
    public List<CategoryChild> getChildList() {
        // Returns the stored list itself, which is null until setChildObjectList has been called.
        return childObjectList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
