/*
 * Response wrapper for a set of stations, together with index and count values set through
 * setters. The station list starts empty, not null.
 */
package com.jaldevex.cloud.station;

import com.jaldevex.cloud.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StationList extends ApiResponse {

  List<Station> stations = new ArrayList<>();

  /**
   * Index and count default to 0 and are stored as given, and nothing ties count to the size of
   * the stations list.
   */
  int index;

  int count;

  public StationList(JSONObject json) {
    super(json);
  }

  public void setStations(List<Station> stations) {
    this.stations = stations;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getIndex() {
    return index;
  }

  public List<Station> getStations() {
    return stations;
  }

  public int getCount() {
    return count;
  }
}
