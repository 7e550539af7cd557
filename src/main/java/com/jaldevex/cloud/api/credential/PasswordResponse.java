/*
 * Carries the server's reply to a password request. The constructor only passes the raw JSONObject
 * to ApiResponse, and nothing in this class reads that JSON into the fields. The six Expose fields
 * mirror the reply keys status, id, category, password, message and requestId, and are filled
 * through the setters or by Gson.
 */
package com.jaldevex.cloud.api.credential;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class PasswordResponse extends ApiResponse {

    public PasswordResponse(JSONObject json) {
        super(json);
    }

    /**
     * Stays 0 until setStatus or Gson fills it, so a zero cannot be told apart from an unset
     * value.
     */
    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("category")
    private int category;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * status message
     */
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Null until set, like message and password; the getters return these values as stored.
     */
    @Expose
    @SerializedName("requestId")
    private String requestId;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setMessage(String message) {
        this.message = message;
    }
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Getters
     */
    public String getPassword() {
        return password;
    }

    public long getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Gets status
     */
    public int getStatus() {
        return status;
    }
    /* Returns message of this object */
    public String getMessage() {
        return message;
    }
    public String getRequestId() {
        return requestId;
    }
}
