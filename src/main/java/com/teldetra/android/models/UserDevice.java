/*
 * Records one user device: its ids, app version, timestamps, an os code, a notification flag, a
 * delete flag and fcm_registration_id. The class only stores and returns these values and prints
 * them all in toString.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class UserDevice implements Serializable{
    private String id;
    private String created_at;
    private String updated_at;
    private String app_version;
    /**
     * Boolean wrappers give three states: true, false, or null when the value was never set.
     * Callers that unbox this to boolean must handle null first.
     */
    private Boolean delete_flag;
    private String device_id;
    private Boolean notification_enabled;
    /**
     * Held as an Integer code; this class has no mapping from number to platform.
     */
    private Integer os;
    /**
     * Stored as given, with no check for format or emptiness.
     */
    private String fcm_registration_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public Boolean getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(Boolean delete_flag) {
        this.delete_flag = delete_flag;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Boolean getNotification_enabled() {
        return notification_enabled;
    }

    public void setNotification_enabled(Boolean notification_enabled) {
        this.notification_enabled = notification_enabled;
    }

    public Integer getOs() {
        return os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public String getFcm_registration_id() {
        return fcm_registration_id;
    }

    public void setFcm_registration_id(String fcm_registration_id) {
        this.fcm_registration_id = fcm_registration_id;
    }

    @Override
    public String toString() {
        // Includes all nine fields, quoting the string ones and printing the Boolean and Integer
        // ones bare. A null string therefore appears as 'null' inside quotes, while a null Boolean
        // prints as null.
        return "UserDevice{" +
                "id='" + id + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", app_version='" + app_version + '\'' +
                ", delete_flag=" + delete_flag +
                ", device_id='" + device_id + '\'' +
                ", notification_enabled=" + notification_enabled +
                ", os=" + os +
                ", fcm_registration_id='" + fcm_registration_id + '\'' +
                '}';
    }
}
