/*
 * Response wrapper holding collection items. The list starts empty rather than null, so getItems
 * returns an empty list until setItems replaces it.
 */
package com.jaldevex.cloud.collection;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CollectionItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectionBundle extends ApiResponse {
  ArrayList<CollectionItem> items = new ArrayList<>();

  public CollectionBundle(JSONObject json) {
    super(json);
  }


  public void setItems(ArrayList<CollectionItem> items) {
    this.items = items;
  }


  public ArrayList<CollectionItem> getItems() {
    return items;
  }
}
