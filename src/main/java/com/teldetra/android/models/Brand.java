/*
 * Serializable brand holding only a name.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class Brand implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
