/*
 * Postal and contact address record with a getter and setter for every field except name, which
 * has only a getter. Every field is a String, including phone, pincode and state_id, so leading
 * zeros are kept and no format is checked. Serializable lets it be passed between components.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class UserAddress implements Serializable {
    /**
     * name has no setter, so it keeps whatever value the object was created or deserialized with.
     */
    private String name;
    private String first_name;
    private String last_name;
    private String line1;
    private String line2;
    private String phone;
    /**
     * Kept as text, so a pincode with a leading zero survives unchanged.
     */
    private String pincode;
    private String city;
    private String email;
    /**
     * state_id and state_name are set separately, and nothing here keeps them consistent.
     */
    private String state_id;
    private String state_name;

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }
}
