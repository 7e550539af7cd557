package com.jaldevex.cloud.collection;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CollectionItem;
import com.jaldevex.cloud.utils.AppConstants;

import java.util.ArrayList;

public class CollectionHolder extends WiseRequest {
  ArrayList<CollectionItem> items = new ArrayList<>();

  /**
   * Appends to whatever list is current, which may be one passed to setItems, so the caller's list
   * changes too.
   */
  public void addItem(CollectionItem item) {
    items.add(item);
  }

  public void setItems(ArrayList<CollectionItem> items) {
    this.items = items;
  }

  /**
   * A type of 0 or less counts as unset and yields AppConstants.REQUEST_COLLECTION; a positive
   * type set on the parent is returned as is.
   */
  @Override
  public int getRequestType() {
    if (super.getRequestType() <= 0)
      return AppConstants.REQUEST_COLLECTION;
    return super.getRequestType();
  }

  // Default priority applies while no request type has been set
  @Override
  public int getPriority() {
    // The test is on the request type, not the priority, so once a positive type is set the
    // inherited priority is used.
    if (super.getRequestType() <= 0)
      return 196;
    return super.getPriority();
  }

  public ArrayList<CollectionItem> getItems() {
    return items;
  }
}
