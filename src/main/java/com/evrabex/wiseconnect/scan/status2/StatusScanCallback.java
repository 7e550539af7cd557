package com.evrabex.wiseconnect.scan.status2;

/**
 * this is call back for recive the status data of the status scan
 * */
public interface StatusScanCallback {

	/**@param data = Received the Byte Array Of 7 Bytes, index 0 is the Status Type*/
	public void onStatus(byte[] data);
	/**
	 * Called after unsubscribe removes the matching subscription.
	 */
	public void onComplete();
	public void onError(int error);
}
