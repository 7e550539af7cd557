package com.jaldevex.cloud.api.nfc;

import com.jaldevex.cloud.WiseRequest;

/**
 * Carries a single timestamp; everything else comes from WiseRequest.
 */
public class NfcSyncState extends WiseRequest {

	long timestamp;
	
	
	/**
	 * The value passed in becomes the timestamp that getTimestamp returns.
	 */
	public void setTimestamp(long registerId) {
		this.timestamp = registerId;
	}
	
	public  long getTimestamp() {
		return timestamp;
	}

	/**
	 * The user whose NFC links are asked for: the id held as timestamp.
	 */
	public long getUserId() {
		return timestamp;
	}

	public int validate() {
		return 0;
	}

}
