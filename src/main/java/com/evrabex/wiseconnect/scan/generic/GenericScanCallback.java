package com.evrabex.wiseconnect.scan.generic;

/**
 * this is call back for recive the raw scan records
 * */
public interface GenericScanCallback {

	/**here receives the scan record R S S I*/
	public void onData(byte[] scanRecord, int rssi);
	/**here receives completed massage*/
	public void onComplete();
	/**here receives error code*/
	public void onError(int errorCode);
}
