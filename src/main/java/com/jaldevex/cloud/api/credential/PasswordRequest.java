/*
 * Holds a password credential request: a password string, a long id and an int category. Each
 * field is marked with Gson's Expose and SerializedName, so a Gson instance set to honor Expose
 * writes them under the keys password, id and category.
 */
package com.jaldevex.cloud.api.credential;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevex.cloud.WiseRequest;

public class PasswordRequest extends WiseRequest {
    public void setPassword(String password) {
        this.password = password;
    }

    @Expose
    @SerializedName("password")
    private String password;


    public void setId(long id) {
        this.id = id;
    }

    @Expose
    @SerializedName("id")
    private long id;


    public void setCategory(int category) {
        this.category = category;
    }

    @Expose
    @SerializedName("category")
    private int category;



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
     * Returns 0 for every instance, whatever the fields hold.
     */
    public int validate() {
        return 0;
    }
}
