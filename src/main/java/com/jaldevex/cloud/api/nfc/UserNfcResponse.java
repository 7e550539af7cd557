/*
 * Reply listing a user's NFC records, mapping userNfcCount and the userNfcDetails list of
 * NfcDetail to keys of the same names. The count is stored on its own and is not taken from the
 * list size, so the two can differ.
 */
package com.jaldevex.cloud.api.nfc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldevex.cloud.ApiResponse;

import java.util.List;

import org.json.JSONObject;

public class UserNfcResponse extends ApiResponse{

	@SerializedName("userNfcCount")
	@Expose
	int userNfcCount;
	@SerializedName("userNfcDetails")
	@Expose
	List<NfcDetail> userNfcDetails;
	
	

	public UserNfcResponse(JSONObject json) {
		super(json);
	}

	public void setUserNfcDetails(List<NfcDetail> userNfcDetails ) {
		this.userNfcDetails=userNfcDetails;
	}

	public void setUserNfcCount(int userNfcCount ) {
		this.userNfcCount=userNfcCount;
	}



	public  int getUserNfcCount() {
		return userNfcCount;
	}

	/**
	 * Returns the stored list itself, or null until set.
	 */
	public List<NfcDetail> getUserNfcDetails() {
		return userNfcDetails;
	}

}
