/*
 * Response for an NFC link or transaction, built from the JSONObject handed to ApiResponse.
 * Several accessors alias the same fields: setStatus, setStatusCode2 and setAction all write
 * status, and setAmount and setUserId both write amount. Among aliases the last call wins.
 */
package com.jaldevex.cloud.api.nfc;

import com.google.gson.annotations.Expose;
import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class NfcTransaction extends ApiResponse {

	/**
	 * Static, so shared by all instances and left out of Gson output by default.
	 */
	public static int defaultStatus=1;
	public static int statusCounter=0;

	@Expose
	long amount;
	@Expose
	String reference;
	@Expose
	String note;
	@Expose
	int status;
	@Expose
	int code;



	public NfcTransaction(JSONObject json) {
		super(json);
	}
	public void setStatus(int status) {
		this.status =status;
	}


	public void setReference(String reference ) {
		this.reference=reference;
	}

	public void setCode(int code ) {
		this.code=code;
	}


	public void setNote(String note ) {
		this.note=note;
	}

	public void setAmount(long amount ) {
		this.amount=amount;
	}

	public  void setStatusCode2(int status) {
		this.status =status;
	}

	public  long getAmount() {
		return amount;
	}
	public String getReference() {
		return reference;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}
	public int getCode() {
		return code;
	}
	public int getStatusCode2() {
		return status;
	}

	/**
	 * The user the link belongs to is held as amount.
	 */
	public void setUserId(long userId) {
		// Example: setAmount(500) then setUserId(42) leaves getAmount() returning 42.
		this.amount = userId;
	}

	/**
	 * The link action is held as status.
	 */
	public void setAction(int action) {
		this.status = action;
	}
}
