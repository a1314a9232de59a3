/*
 * Holds a signed-in user's profile as plain string fields with getters only; with no setters or
 * constructor, the fields are filled only by code that writes them directly, such as Java
 * deserialization, which Serializable allows.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String first_name;
    private String last_name;
    private String email;
    private String gender;
    private String profile_image;
    private String authentication_token;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }
}
