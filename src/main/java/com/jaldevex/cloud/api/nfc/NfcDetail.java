/*
 * One NFC record as listed among a user's NFC details: record id, name, timestamp, type, amount,
 * reference, note and status. Each field is marked Expose so Gson includes it when set to honor
 * that annotation. The fields are package-private, so other classes in this package can also read
 * or write them directly without the accessors.
 */
package com.jaldevex.cloud.api.nfc;

import com.google.gson.annotations.Expose;

public class NfcDetail {

	
	/**
	 * Static, so shared by every instance and skipped by Gson by default; no code in this class
	 * reads or changes defaultVersion or counter.
	 */
	public static int defaultVersion=1;
	public static int counter=0;
	@Expose
	long recordId;
	@Expose
	String name;
	@Expose
	long timestamp;
	@Expose
	String type;
	@Expose
	long amount;
	@Expose
	String reference;
	@Expose
	String note;
	@Expose
	int status;

	public int getStatus() {
		return status;
	}
	public void setStatus(int val) {
		this.status =val;
	}

	public void setRecordId(long recordId ) {
		this.recordId=recordId;
	}
	public void setName(String name ) {
		this.name=name;
	}

	public  long getRecordId() {
		return recordId;
	}
	public void setTimestamp(long timestamp ) {
		this.timestamp=timestamp;
	}
	public void setType(String type  ) {
		this.type=type;
	}


	public String getName() {
		return name;
	}
	public void setAmount(long amount ) {
		this.amount=amount;
	}
	public void setReference(String reference ) {
		this.reference=reference;
	}



	public  long getTimestamp() {
		return timestamp;
	}
	public void setNote(String note ) {
		this.note=note;
	}



	public String getType() {
		return type;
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




}
