package com.jaldevex.cloud.api.nfc;

import com.google.gson.annotations.Expose;
import com.jaldevex.cloud.WiseRequest;

public class NfcStatusRecord extends WiseRequest {

	/**
	 * Static and shared by every instance; Gson does not serialize static fields.
	 */
	public static int defaultLevel=1;
	public static int levelCounter=0;

	@Expose
	long timestamp;
	@Expose
	String label;
	@Expose
	int level;




	public void setLabel(String label ) {
		this.label=label;
	}
	public  void setTimestamp(long timestamp ) {
		this.timestamp=timestamp;
	}
	/**
	 * setLevel and setLevelCode write the same field, as do getLevel and getLevelCode.
	 */
	public  void setLevel(int val ) {
		this.level=val;
	}
	public  void setLevelCode(int val ) {
		this.level=val;
	}
	public  long getTimestamp() {
		return timestamp;
	}
	public String getLabel() {
		return label;
	}
	public  int getLevel() {
		return level;
	}
	public  int getLevelCode() {
		return level;
	}

	/**
	 * The user the link is for: the id held as timestamp.
	 */
	public long getUserId() {
		return timestamp;
	}

	/**
	 * The link action: the value held as level.
	 */
	public int getAction() {
		return level;
	}

	public int validate() {
		return 0;
	}
}
