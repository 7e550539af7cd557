/*
 * Gson-mapped model of one station: identity, address parts, coordinates, status values, time
 * fields, a version, a note and a workspace link, each with a getter and a setter. Every field
 * carries Expose, so all of them take part even when Gson is built to include only exposed fields.
 * Two fields use SerializedName so their JSON keys differ from the Java names, and the rest use
 * the field name as the key.
 */
package com.jaldevex.cloud.station;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Station {

  /**
   * When the JSON omits a key, numeric fields keep 0 and string fields keep null.
   */
  @Expose
  private long stationId;

  @Expose
  private String name;

  @Expose
  private String address;

  @Expose
  private String category;

  @Expose
  private int status;

  @Expose
  private int level;

  @Expose
  private int rank;

  @Expose
  private String code;

  /**
   * Latitude and longitude are stored as given with no range check, so a station whose JSON has no
   * coordinates reads 0.0, 0.0.
   */
  @Expose
  private double latitude;

  @Expose
  private double longitude;

  @Expose
  private String region;

  @Expose
  private String city;

  @Expose
  private String district;

  @Expose
  private String street;

  /**
   * Read and written under the JSON key wsName, so renaming this field does not change the wire
   * format.
   */
  @Expose
  @SerializedName("wsName")
  private String workspaceName;

  /**
   * The four time fields are plain longs. The code applies no unit and no ordering rule, so
   * nothing checks endTime against startTime.
   */
  @Expose
  private long createdAt;

  @Expose
  private long updatedAt;

  @Expose
  private long startTime;

  @Expose
  private long endTime;

  /**
   * Read and written under the JSON key wsId.
   */
  @Expose
  @SerializedName("wsId")
  private long workspaceId;

  /**
   * Stored as given; nothing in this class compares or increments it.
   */
  @Expose
  private long version;

  @Expose
  private String note;


  /**
   * Getters and setters are interleaved in no fixed order, and each one only reads or writes a
   * single field.
   */
  public long getStationId() {
    return stationId;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStationId(long stationId) {
    this.stationId = stationId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public int getStatus() {
    return status;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public int getLevel() {
    return level;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setDistrict(String district) {
    this.district = district;
  }

  public int getRank() {
    return rank;
  }

  public void setWorkspaceId(long workspaceId) {
    this.workspaceId = workspaceId;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getCode() {
    return code;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  public void setWorkspaceName(String workspaceName) {
    this.workspaceName = workspaceName;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getCity() {
    return city;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getDistrict() {
    return district;
  }

  public String getStreet() {
    return street;
  }

  public String getWorkspaceName() {
    return workspaceName;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public long getWorkspaceId() {
    return workspaceId;
  }

  public long getVersion() {
    return version;
  }

  public String getNote() {
    return note;
  }

  public String getCategory() {
    return category;
  }

  public String getRegion() {
    return region;
  }
}
