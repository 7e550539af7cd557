/*
 * Gson-mapped model of one alert configuration, made of ten integer fields, each with a getter and
 * a setter. Each SerializedName gives the JSON key, and here every key matches its field name, so
 * renaming a Java field does not change the wire key. The fields are package-private, so other
 * classes in this package can read and write them directly without the accessors.
 */
package com.jaldevex.cloud.alert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevex.cloud.model.BaseModel;

public class AlertSettings extends BaseModel {

    /**
     * Being an int, each field reads 0 when the JSON lacks its key. An absent value therefore
     * cannot be told apart from an explicit zero.
     */
    @Expose
    @SerializedName("alertType")
    int alertType;

    @Expose
    @SerializedName("rolePermission")
    int rolePermission;

    @Expose
    @SerializedName("channelPermission")
    int channelPermission;

    @Expose
    @SerializedName("alertLevel")
    int alertLevel;

    @Expose
    @SerializedName("alertRecurrence")
    int alertRecurrence;

    @Expose
    @SerializedName("alertCount")
    int alertCount;

    /**
     * The four fields ending in Alert are plain ints like the rest, and nothing in this class
     * restricts them to particular values.
     */
    @Expose
    @SerializedName("masterdockAlert")
    int masterdockAlert;

    @Expose
    @SerializedName("dockAlert")
    int dockAlert;

    @Expose
    @SerializedName("pmdAlert")
    int pmdAlert;

    @Expose
    @SerializedName("sensorAlert")
    int sensorAlert;


    /**
     * Each accessor reads or writes exactly one field, with no checks or conversion, so any int
     * passes through unchanged.
     */
    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getRolePermission() {
        return rolePermission;
    }

    public void setRolePermission(int rolePermission) {
        this.rolePermission = rolePermission;
    }

    public int getChannelPermission() {
        return channelPermission;
    }

    public void setChannelPermission(int channelPermission) {
        this.channelPermission = channelPermission;
    }

    public int getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    public int getAlertRecurrence() {
        return alertRecurrence;
    }

    public void setAlertRecurrence(int alertRecurrence) {
        this.alertRecurrence = alertRecurrence;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }

    public int getMasterdockAlert() {
        return masterdockAlert;
    }

    public void setMasterdockAlert(int masterdockAlert) {
        this.masterdockAlert = masterdockAlert;
    }

    public int getDockAlert() {
        return dockAlert;
    }

    public void setDockAlert(int dockAlert) {
        this.dockAlert = dockAlert;
    }

    public int getPmdAlert() {
        return pmdAlert;
    }

    public void setPmdAlert(int pmdAlert) {
        this.pmdAlert = pmdAlert;
    }

    public int getSensorAlert() {
        return sensorAlert;
    }

    public void setSensorAlert(int sensorAlert) {
        this.sensorAlert = sensorAlert;
    }
}
