/*
 * Response wrapper that holds tags in a list that starts empty.
 */
package com.jaldevex.cloud.tagged;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.Tag;

import java.util.ArrayList;

import org.json.JSONObject;

public class TagList extends ApiResponse {
  private ArrayList<Tag> tags = new ArrayList<>();

  public TagList(JSONObject json) {
    super(json);
  }

  /**
   * A null tag is dropped silently and the list is left unchanged, whereas setTags stores whatever
   * list it is given, including null.
   */
  public void addTag(Tag tag) {
    if (tag == null)
      return;
    tags.add(tag);
  }

  public void setTags(ArrayList<Tag> tags) {
    this.tags = tags;
  }

  public ArrayList<Tag> getTags() {
    return tags;
  }
}
