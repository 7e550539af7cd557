/*
 * Holds a parsed alert-category reply. The ApiResponse base takes the raw JSON, and the total and
 * the category list are set afterwards.
 */
package com.jaldevex.cloud.alerts.category;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of AlertManager.fetchAlertCategories: alertCategoryCount and the categories.
 */
public class AlertCategoryBundle extends ApiResponse {
    private int total;
    /**
     * Starts as an empty list, so getCategories returns null only if setCategories was given null.
     */
    private List<AlertCategory> categories = new ArrayList<>();

    public AlertCategoryBundle(JSONObject json) {
        super(json);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setCategories(List<AlertCategory> categories) {
        this.categories = categories;
    }

    public List<AlertCategory> getCategories() {
        return categories;
    }
}
